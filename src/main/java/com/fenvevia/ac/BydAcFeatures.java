/*
 * Holds constant feature names, device codes, AC area codes and seat numbers; nothing here has
 * behaviour or state.
 */
package com.fenvevia.ac;

public class BydAcFeatures {
    public static final String AC_AIRCLEAN_FEATURE = "AC_AIRCLEAN_FEATURE";
    public static final int AC_DEVICE_FSE = 2;
    public static final int AC_DEVICE_IVI = 1;
    public static final int AC_DEVICE_LEFT_RSE = 3;
    public static final int AC_DEVICE_RCS = 5;
    public static final int AC_DEVICE_RIES = 6;
    public static final int AC_DEVICE_RIGHT_RSE = 4;
    public static final int AC_DEVICE_RSE = 4;
    public static final int AC_DEVICE_TYPE = 15;
    public static final int AC_FOUR_AREA_FRONT_FOUR_ELECTRIC_FLAG = 3;
    public static final String AC_FRAGRANCE_FEATURE = "AC_FRAGRANCE_FEATURE";
    public static final String AC_HAS_RSE_FEATURE = "AC_HAS_RSE_FEATURE";
    public static final int AC_MRHD_ELECTRIC_FLAG = 6;
    public static final int AC_NO_ELECTRIC_FLAG = 1;
    public static final String AC_REAR_ELECTRIC_FEATURE = "AC_REAR_ELECTRIC_FEATURE";
    public static final String TAG = "BydAcFeatures";

    /**
     * Area codes are bit values: front 256, middle 512 and rear 1024 sit in bits 8 to 10,
     * fragrance 2048 in bit 11, and AC_AREA_TYPE 3840 is the sum of all four. Each right-side code
     * is its left-side code plus RIGHT_REAR 16, as in 256 + 16 = 272 for PASSENGER_AREA and 1024 +
     * 16 = 1040 for REAR_RIGHT_AREA.
     */
    public static class AirConditioner {
        public static final int AC_AREA_TYPE = 3840;
        public static final int AC_FRAGRANCE = 2048;
        public static final int AC_FRONT_AREA = 256;
        public static final int AC_MIDDLE_AREA = 512;
        public static final int AC_NO_AREA = -1;
        public static final int AC_REAR_AREA = 1024;
        public static final int LEFT_REAR = 0;
        public static final int MAIN_DRIVE_AREA = 256;
        public static final int MIDDLE_LEFT_AREA = 512;
        public static final int MIDDLE_RIGHT_AREA = 528;
        public static final int PASSENGER_AREA = 272;
        public static final int REAR_LEFT_AREA = 1024;
        public static final int REAR_RIGHT_AREA = 1040;
        public static final int RIGHT_REAR = 16;
    }

    /**
     * A non-static inner class, yet its compile-time constants can be read as
     * BydAcFeatures.Seat.DRIVER_SEAT with no instance.
     */
    public class Seat {
        public static final int DRIVER_SEAT = 1;
        public static final int PASSENGER_SEAT = 2;
        public static final int REAR_LEFT_SEAT = 3;
        public static final int REAR_RIGHT_SEAT = 4;

        public Seat() {
        }
    }
}
