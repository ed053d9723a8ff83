/*
 * Holds the integer, float and string constants that the air-conditioning module shares: property
 * IDs that name a vehicle signal, and the codes each signal's value may take. The constants are
 * grouped into nested classes by subsystem: settings, air cleaning, the air conditioner, air
 * outlets, a dialog and fragrance. There is no state or behavior here; other classes compare
 * incoming IDs and values against these fields, or pass them when setting a property. Property IDs
 * sit in separate ranges per group (101–148, 201–215, 301–320, 401–416, plus 999), so one int can
 * name a signal across groups, while value codes reuse small numbers freely.
 */
package com.fenvevia.ac;

/**
 * AC模块公共属性数据类
 */
public class PropertyIds {
    /**
     * String constant equal to the simple class name; unlike every other field here it is neither
     * a property ID nor a value code.
     */
    public static final String TAG = "PropertyIds";
    //车辆上下电状态改变Id.
    public static final int CAR_POWER_CHANGED_ID = 999;
    /**
     * Integer division truncates: 2147483647 / 32768 is 65535.99..., so the value is 65535, well
     * above every ID and code declared in this class.
     */
    public static final int ERROR_STATUS = Integer.MAX_VALUE / 32768;
    //上下电状态.
    public static final int POWER_LEVEL_OFF = 0;
    public static final int POWER_LEVEL_ACC = 1;
    public static final int POWER_LEVEL_ON = 2;
    public static final int POWER_LEVEL_OK = 3;

    /**
     * 空调设置Property.
     */
    public static class AcSetting {
        /**
         * Setting IDs run 401 to 416 without gaps. Auto-study IDs pair with their setting only by
         * name: AUTO_MODE 401 goes with 410 and HEAT_MODE 402 with 411, while FRAGRANCE_TIME 413
         * and COMPENSATION_AIR_VENT_CONTROL 415 are followed directly by theirs at 414 and 416.
         */
        public static final int AC_SETTING_AUTO_MODE = 401;
        public static final int AC_SETTING_HEAT_MODE = 402;
        public static final int AC_SETTING_REMOTE_TIME = 403;
        public static final int AC_SETTING_AUTO_CLEAN = 404;
        public static final int AC_SETTING_PARKING_AUTO_LOOP = 405;
        public static final int AC_SETTING_TUNNEL_AUTO_LOOP = 406;
        public static final int AC_SETTING_BLUETOOTH_AUTO_REDUCE_WIND_LEVEL = 407;
        public static final int AC_SETTING_INTELLIGENT_PARTITION = 408;
        public static final int AC_SETTING_INTELLIGENT_CONTROL_AID = 409;
        public static final int AC_SETTING_AUTO_MODE_AUTO_STUDY = 410;
        public static final int AC_SETTING_HEAT_MODE_AUTO_STUDY = 411;
        public static final int AC_SETTING_AIR_AUTO_LOOP = 412;
        public static final int AC_SETTING_FRAGRANCE_TIME = 413;
        public static final int AC_SETTING_FRAGRANCE_TIME_AUTO_STUDY = 414;
        public static final int AC_SETTING_COMPENSATION_AIR_VENT_CONTROL = 415;
        public static final int AC_SETTING_COMPENSATION_AIR_VENT_CONTROL_AUTO_STUDY = 416;

        /**
         * Auto-mode codes start at 1, so 0 is not among them; economic 1 and comfort 2 are the
         * same numbers as AirConditioner.AC_ECONOMIC_MODE and AC_COMFORTABLE_MODE.
         */
        public static final int AC_SETTING_AUTO_MODE_ECONOMIC = 1;
        public static final int AC_SETTING_AUTO_MODE_COMFORT = 2;
        public static final int AC_SETTING_AUTO_MODE_WISDOM = 3;

        public static final int AC_SETTING_COMPENSATION_AIR_VENT_CONTROL_STATE_AUTO = 1;
        public static final int AC_SETTING_COMPENSATION_AIR_VENT_CONTROL_STATE_CLOSE = 2;

        /**
         * MIN and MAX bound the fragrance-time codes at 1 and 3, and the auto-study marker for
         * this setting is 2, inside that span, so a 2 must be read by which property ID delivered
         * it.
         */
        public static final int AC_SETTING_FRAGRANCE_TIME_MIN = 1;
        public static final int AC_SETTING_FRAGRANCE_TIME_MAX = 3;
        public static final int AC_SETTING_FRAGRANCE_TIME_AUTO_STUDY_TRUE = 2;

        /**
         * Remote-time codes 1 to 5 sit beside name suffixes that rise by 5 per step, so code n
         * pairs with suffix 5n + 5: code 3 is _20 and code 5 is _30.
         */
        public static final int AC_SETTING_REMOTE_TIME_10 = 1;
        public static final int AC_SETTING_REMOTE_TIME_15 = 2;
        public static final int AC_SETTING_REMOTE_TIME_20 = 3;
        public static final int AC_SETTING_REMOTE_TIME_25 = 4;
        public static final int AC_SETTING_REMOTE_TIME_30 = 5;

        /**
         * These switches use 1 for on and 2 for off; SWITCH_OFF_CONVERT holds 0 as a second form
         * of off, so a comparison must know which of the two encodings the tested value is in.
         */
        public static final int AC_SETTING_SWITCH_ON = 1;
        public static final int AC_SETTING_SWITCH_OFF = 2;
        public static final int AC_SETTING_SWITCH_OFF_CONVERT = 0;

        /**
         * Here auto-study true is 0 and false is 1, the reverse of
         * Fragrance.FRAGRANCE_AUTO_STUDY_TRUE (1) and FALSE (0), and heat mode and fragrance time
         * have their own true markers, 3 and 2; always use the constant from the group that owns
         * the property.
         */
        public static final int AUTO_STUDY_TRUE = 0;
        public static final int AUTO_STUDY_FALSE = 1;
        public static final int DEFAULT_STATUS = 0;
        public static final int HEAT_MODE_AUTO_STUDY_TRUE = 3;
    }

    /**
     * 空气清新系统同源Property.
     */
    public class AirClean {
        /**
         * The fields are compile-time constants, so they are read as PropertyIds.AirClean.NAME
         * without an enclosing instance even though AirClean is not static, and javac copies their
         * values into each class that uses them; after changing one, recompile all users.
         */
        public static final int PM25_IN_CAR = 0;
        public static final int PM25_OUT_CAR = 1;
        public static final int PM25_DUAL_CHANNEL = 1;
        /**
         * Levels 0 to 6 are consecutive, so level n is simply the int n.
         */
        public static final int LEVEL_0 = 0;
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int LEVEL_5 = 5;
        public static final int LEVEL_6 = 6;
        /**
         * PM25 online-state codes are 0 for NULL, 1 for ON and 2 for OFF; OFF is declared here,
         * the other two further down.
         */
        public static final int PM2P5_ONLINE_STATE_OFF = 2;
        public static final int ACTYPE_PM2P5_SINGLE_CHANNEL = 1;
        public static final int ACTYPE_PM2P5_DUAL_CHANNEL = 2;
        public static final int ACTYPE_PM2P5_AQS = 3;
        public static final int ACTYPE_PM2P5_AQS_CO2 = 4;
        /**
         * Air-clean property IDs fill 301 to 320 with no gaps, but 301 to 303 are declared at the
         * end of this list.
         */
        public static final int PM25_ANION_DETECT_CHANGED_ID = 304;
        public static final int PM25_CHECK_STATE_CHANGED_ID = 305;
        public static final int PM25_QUICK_CLEAN_AIR_ID = 306;
        public static final int PM25_QUICK_CLEAN_ONLINE_ID = 307;
        public static final int AQS_ONLINE_STATE_CHANGED_ID = 308;
        public static final int AQS_LEVEL_OUTSIDE_CHANGED_ID = 309;
        public static final int AQS_AIR_QUALITY_COMPREHENSIVE_LEVEL_CHANGED_ID = 310;
        public static final int AQS_CO2_LEVEL_OUTSIDE_CHANGED_ID = 311;
        public static final int AQS_COCKPIT_CLEAN_CHANGED_ID = 312;
        public static final int AQS_COCKPIT_CLEAN_ONLINE_ID = 313;
        public static final int AQS_CO2_CONCENTRATION_OUTSIDE_CHANGED_ID = 314;
        public static final int PM25_VALUE_IN_CAR_ID = 315;
        public static final int PM25_VALUE_OUT_CAR_ID = 316;
        public static final int PM25_LEVEL_IN_CAR_ID = 317;
        public static final int PM25_LEVEL_OUT_CAR_ID = 318;
        public static final int PM25_DETECT_STATE_IN_CAR_ID = 319;
        public static final int PM25_DETECT_STATE_OUT_CAR_ID = 320;
        public static final int PM25_DUAL_CHANNEL_DETECT_CHANGED_ID = 302;
        public static final int PM25_ONLINE_STATE_CHANGED_ID = 303;
        public static final int PM25_VALUE_CHANGE_ID = 301;

        public static final int PM25_ONLINE_STATE_NULL = 0;
        public static final int PM25_ONLINE_STATE_ON = 1;

        //关闭
        public static final int PM25_STATE_OFF = 0;
        //打开
        public static final int PM25_STATE_ON = 1;

        /**
         * The same numbers, 2 and 3, as PropertyIds.POWER_LEVEL_ON and POWER_LEVEL_OK.
         */
        public static final int BODYWORK_POWER_LEVEL_ON = 2;
        public static final int BODYWORK_POWER_LEVEL_OK = 3;
        public static final int UPDATE_UI_TIME = 1000;
        public static final int QUICK_CLEAN_FINISHED_IMAGEVIEW_SHOWTIME = 2000;
        public static final int QUICK_CLEAN_END_SHOWTIME = 3000;
        public static final int UPDATE_INVALID = 0;
        public static final int UPDATE_TEXT_VIEW_1_SEC = 1;
        public static final int UPDATE_TEXT_VIEW_2_SEC = 2;
        public static final int UPDATE_TEXT_VIEW_3_SEC = 3;
        public static final int DELAYED_CHECK_TIME = 300;
        /**
         * Message codes 1 to 12 are all distinct, with in-car text updates on 1–3 and out-car on
         * 4–6, so one switch can route any of them; END_COCKPIT_CLEAN (11) is declared after
         * COCKPIT_CLEAN_FINISHED (12).
         */
        public static final int MSG_UPDATE_IN_CAR_TEXT_VIEW_1_SEC = 1;
        public static final int MSG_UPDATE_IN_CAR_TEXT_VIEW_2_SEC = 2;
        public static final int MSG_UPDATE_IN_CAR_TEXT_VIEW_3_SEC = 3;
        public static final int MSG_UPDATE_OUT_CAR_TEXT_VIEW_1_SEC = 4;
        public static final int MSG_UPDATE_OUT_CAR_TEXT_VIEW_2_SEC = 5;
        public static final int MSG_UPDATE_OUT_CAR_TEXT_VIEW_3_SEC = 6;
        public static final int MSG_START_QUICK_CLEAN = 7;
        public static final int MSG_END_QUICK_CLEAN = 8;
        public static final int MSG_START_ANION = 9;
        public static final int MSG_QUICK_CLEAN_FINISHED_IMAGE = 10;
        public static final int MSG_COCKPIT_CLEAN_FINISHED = 12;
        public static final int MSG_END_COCKPIT_CLEAN = 11;
        /**
         * OPEN_IN_CAR, OPEN_OUT_CAR and CLOSE_ALL (3, 4, 5) share numbers with MSG codes 3–5, so
         * they form a separate code set and are not to be compared against message codes.
         */
        public static final int OPEN_IN_CAR = 3;
        public static final int OPEN_OUT_CAR = 4;
        public static final int CLOSE_ALL = 5;

        /**
         * Cockpit-clean progress runs 0 invalid, 1 begin, 2 terminate, 3 end, while
         * GET_QUICK_CLEAN_* below puts END at 2 and TERMINATE at 3; match each value against its
         * own property's order.
         */
        public static final int COCKPIT_CLEAN_INVALID = 0;
        public static final int COCKPIT_CLEAN_BEGIN = 1;
        public static final int COCKPIT_CLEAN_TERMINATE = 2;
        public static final int COCKPIT_CLEAN_END = 3;
        public static final int COCKPIT_CLEAN_OFFLINE = 0;
        public static final int COCKPIT_CLEAN_ONLINE = 1;

        //车舱快速清新
        public static final int SET_QUICK_CLEAN_OPEN = 1;
        public static final int SET_QUICK_CLEAN_CLOSE = 2;

        //获取车舱快洁空气系统状态
        public static final int GET_QUICK_CLEAN_BEGIN = 1;
        public static final int GET_QUICK_CLEAN_END = 2;
        public static final int GET_QUICK_CLEAN_TERMINATE = 3;

        //车舱快洁清新
        public static final int QUICK_CLEAN_3DA_OFFLINE = 0;
        public static final int QUICK_CLEAN_3DA_ONLINE = 1;

        public static final int QUICK_CLEAN_INVALID = 0;
        /**
         * The quick-clean status reads 0 for off and 1 for on, unlike SET_QUICK_CLEAN_OPEN and
         * CLOSE, which use 1 and 2.
         */
        public static final int QUICK_CLEAN_STATUS_OFF = 0;

        public static final int QUICK_CLEAN_STATUS_ON = 1;

        //负离子检测
        public static final int AC_PM_ANION_DETECT_ON = 1;

        /**
         * Dual-channel and anion-detect switches use 1 for on and 2 for off, unlike PM25_STATE_*,
         * where off is 0; AC_PM_ANION_DETECT_OFF is declared below, apart from its ON partner.
         */
        public static final int DUAL_STATE_OPEN = 1;
        public static final int DUAL_STATE_CLOSE = 2;

        public static final int AC_PM_ANION_DETECT_OFF = 2;

        public static final int AQS_ONLINE_STATE_NULL = 0;
        public static final int AQS_ONLINE_STATE_ON = 1;
    }

    /**
     * 空调系统同源Property.
     */
    public class AirConditioner {
        //模式
        public static final int AC_AUTO_MODE = 0;
        /**
         * Auto 0 and manual 1 form one pair, and economic 1 and comfortable 2 another, so the
         * meaning of a 1 depends on which property delivered it.
         */
        public static final int AC_MANUAL_MODE = 1;
        public static final int AC_ECONOMIC_MODE = 1;
        public static final int AC_COMFORTABLE_MODE = 2;

        public static final int FRONT_OUTLET_SWITCH_ON = 1;
        public static final int FRONT_OUTLET_SWITCH_OFF = 2;

        /**
         * Wind switches use 1 for on and 2 for off, but the wind-off signal is turned around: ON
         * is 2 here and WIND_OFF_SIGNAL_OFF is 1 at the end of this class.
         */
        public static final int WIND_OFF_SIGNAL_ON = 2;
        public static final int AC_WIND_SWITCH_ON = 1;
        public static final int AC_WIND_SWITCH_OFF = 2;
        public static final int AC_FOUR_SWITCH_OFF = 2;

        /**
         * 0x94 is 148, one past AC_DOUBLE_CLICK_WIND_SWITCH_ID 147, so the IDs in this class run
         * 101 to 148 with no gap.
         */
        public static final int AC_ON_GEAR_PROMPT_FLAG_ID = 0x94;

        /**
         * The Celsius bounds are 17, declared further down, and 33; the Fahrenheit bounds are 64
         * and 91. Counting both ends, that gives 17 Celsius and 28 Fahrenheit whole-degree values.
         */
        public static final int AC_TEMP_IN_CELSIUS_MAX = 33;

        public static final int AC_SWITCH_OFF = 0;

        public static final int AC_NOT_SHOW_FAULT_NUM = 1; //不显示故障码的数量
        public static final int AC_SHOW_FAULT_NUM = 2;
        public static final int DISMISS_HINT = 0;
        public static final int MAX_COLD_HINT = 1;
        public static final int MAX_HOT_HINT = 2;
        public static final int SUPPORT_RAPID_TEMP_RISE_AND_FALL = 2;

        public static final int AC_STEP_BRAKE_TIP_VISIBLE = 1;
        public static final int AC_STEP_BRAKE_TIP_INVISIBLE = 2;

        public static final int AC_MAX = 1;

        public static final int AC_POWER_ID = 101;
        public static final int AC_TEMPERATURE_ID = 102;
        public static final int AC_WIND_LEVEL_ID = 103;
        public static final int AC_COMPRESSOR_ID = 104;
        public static final int AC_VENTILATION_ID = 105;
        public static final int AC_COMPRESSOR_MAX_ID = 106;
        public static final int AC_FRONT_DEFROST_ID = 107;
        public static final int AC_REAR_DEFROST_ID = 108;
        public static final int AC_INTERNAL_CYCLE_MODE_ID = 109;
        public static final int AC_TEMPERATURE_SYNC_ID = 110;
        public static final int AC_MIDDLE_LEFT_POWER_ID = 111;
        public static final int AC_REAR_POWER_ID = 112;
        public static final int AC_WIND_MODE_ID = 113;
        public static final int AC_CTRL_MODE_ID = 114;
        public static final int AC_TEMPERATURE_UNIT_ID = 115;
        /**
         * The mode IDs 116 to 120 follow the same order as AirOutlet's mode codes 0 to 4, so ID =
         * 116 + code; for example, sweep mode 1 gives 117.
         */
        public static final int AC_WIND_FREE_MODE_ID = 116;
        public static final int AC_SWEEP_MODE_ID = 117;
        public static final int AC_AVOID_TO_PEOPLE_MODE_ID = 118;
        public static final int AC_BLOW_TO_PEOPLE_MODE_ID = 119;
        public static final int AC_SLIDE_CLOSE_MODE_ID = 120;
        public static final int AC_WORK_MODE_ID = 121;
        /**
         * Direction IDs 122 to 129 run left main, right main, left passenger, right passenger, X
         * before Y, matching AirOutlet's direction codes 0 to 7, so ID = 122 + code;
         * LEFT_PASSENGER_WIND_Y_DIRECTION 5 gives 127.
         */
        public static final int AC_LEFT_MAIN_DRIVE_WIND_X_ID = 122;
        public static final int AC_LEFT_MAIN_DRIVE_WIND_Y_ID = 123;

        public static final int AC_RIGHT_MAIN_DRIVE_WIND_X_ID = 124;
        public static final int AC_RIGHT_MAIN_DRIVE_WIND_Y_ID = 125;

        public static final int AC_LEFT_PASSENGER_WIND_X_ID = 126;
        public static final int AC_LEFT_PASSENGER_WIND_Y_ID = 127;

        public static final int AC_RIGHT_PASSENGER_WIND_X_ID = 128;
        public static final int AC_RIGHT_PASSENGER_WIND_Y_ID = 129;

        public static final int AC_MAX_HOT_ID = 130;

        /**
         * The wind scale is 0, then 1 up to AC_WIND_MAX_LEVEL 7; AC_WIND_CLOSE_LEVEL 8 lies one
         * step above the maximum, outside that scale.
         */
        public static final int AC_WIND_0_LEVEL = 0;
        public static final int AC_WIND_MIN_LEVEL = 1;
        public static final int AC_COMFORT_MODE_ID = 131;

        public static final int AC_MIDDLE_RIGHT_POWER_ID = 132;

        public static final int AC_FRONT_LEFT_POWER_ID = 133;

        public static final int AC_FRONT_RIGHT_POWER_ID = 134;
        public static final int AC_REAR_LOCK_ID = 135;

        public static final int AC_FRONT_POWER_ID = 136;

        public static final int AC_MIDDLE_POWER_ID = 137;
        public static final int AC_AIR_CONDITION_WORK_MODE_ID = 138;
        public static final int AC_ONLINE_STATUS_CHANGED = 139;

        public static final int AC_FRONT_OUTLET_SWITCH_ID = 140;
        public static final int AC_DEFROST_REAR_CONFIG = 141;

        public static final int AC_FAULT_CODE_ID = 142;

        public static final int AC_WADING_PATTERN_ID = 143;
        public static final int AC_CENTRAL_AIR_VENT_ID = 144;
        public static final int AC_WIND_ANGLE_X_ID = 145;
        public static final int AC_WIND_ANGLE_Y_ID = 146;
        //双击风开关.
        public static final int AC_DOUBLE_CLICK_WIND_SWITCH_ID = 147;

        public static final int AC_OUTER_LOOP = 0;
        public static final int AC_INNER_LOOP = 1;

        public static final int AC_SWITCH_ON = 1;
        /**
         * Sync runs the other way from the state codes: AC_SYNC_ON is 0 and AC_SYNC_OFF is 1,
         * while AC_STATE_ON is 1 and AC_STATE_OFF is 0.
         */
        public static final int AC_SYNC_ON = 0;
        public static final int AC_SYNC_OFF = 1;

        /**
         * Compressor codes start at 1 for off, then 2 for cold and 3 for heating; 0 is not among
         * them.
         */
        public static final int AC_COMPRESS_OFF = 1;
        public static final int AC_COMPRESS_COLD = 2;
        public static final int AC_COMPRESS_HEATING = 3;
        public static final int AC_TEMP_IN_CELSIUS_MIN = 17;
        public static final int AC_TEMP_IN_FAHRENHEIT_MIN = 64;
        public static final int AC_TEMP_IN_FAHRENHEIT_MAX = 91;
        public static final int AC_TEMPERATURE_UNIT_OC = 1;
        public static final int AC_STATE_ON = 1;
        public static final int AC_STATE_OFF = 0;
        public static final int AC_WIND_MAX_LEVEL = 7;
        public static final int AC_WIND_CLOSE_LEVEL = 8;
        //内循环
        public static final int INTERNAL_CYCLE_MODE_ON = 1;
        //外循环
        public static final int OUT_CYCLE_MODE_ON = 0;
        //吹面模式
        public static final int WIND_FACE_MODE_ID = 1;
        //吹面吹脚模式
        public static final int WIND_FACE_FOOT_MODE_ID = 2;
        //吹脚模式
        public static final int WIND_FOOT_MODE_ID = 3;
        //吹脚除霜模式
        public static final int WIND_FOOT_DEFROST_MODE_ID = 4;
        //除霜模式
        public static final int WIND_DEFROST_MODE_ID = 5;
        //吹面吹脚除霜模式
        public static final int WIND_FACE_FOOT_DEFROST_MODE_ID = 6;
        //吹面除霜模式
        public static final int WIND_FACE_DEFROST_MODE_ID = 7;
        //部分功能显示开关(bit)
        //位0：负离子
        public static final int VISIBLE_ANION = 1 << 0;
        //位1：后排锁
        public static final int VISIBLE_REAR_LOCK = 1 << 1;
        /**
         * The VISIBLE_* flags above occupy bits 0 and 1 (values 1 and 2), so a value of 3 sets
         * both, and each flag is tested with & rather than ==.
         */
        public static final int REAR_DEFROST = 1;
        public static final int REAR_DEFROST_MIRROR = 2;
        public static final int REAR_MIRROR = 3;
        //单温区自动空调
        public static final int FRONT_AC_TYPE_SINGLE_TEMPERATURE_AREA_AUTO = 2;
        //双温区自动空调
        public static final int FRONT_AC_TYPE_DOUBLE_TEMPERATURE_AREA_AUTO = 3;
        //三温区自动空调
        public static final int FRONT_AC_TYPE_TRIPLE_TEMPERATURE_AREA_AUTO = 4;
        //四温区自动空调
        public static final int FRONT_AC_TYPE_QUADRUPLE_TEMPERATURE_AREA_AUTO = 5;
        //双温区双风量自动空调
        public static final int FRONT_AC_TYPE_DOUBLE_AREA_AUTO = 6;
        //三温区三风量自动空调
        public static final int FRONT_AC_TYPE_TRIPLE_AREA_AUTO = 7;
        //四温区四风量自动空调
        public static final int FRONT_AC_TYPE_QUADRUPLE_AREA_AUTO = 8;
        //电动空调
        public static final int FRONT_AC_TYPE_ELECTRIC = 1;
        /**
         * The front AC type codes above run from 1 for electric to 8: codes 2–5 count temperature
         * zones, and 6–8 add an airflow count equal to the zone count.
         */
        public static final int WIND_OFF_SIGNAL_OFF = 1;
    }

    /**
     * 气流系统同源Property.
     */
    public class AirOutlet {
        /**
         * Airflow mode codes 0 to 4; the 0 of AC_FREE_WIND_MODE is also the value of
         * NATURAL_WIND_NODE and DRIVE_WIND_DEFAULT_DIRECTION, which belong to other code sets.
         */
        public static final int AC_FREE_WIND_MODE = 0;
        public static final int AC_SWEEP_WIND_MODE = 1;
        public static final int AC_AVOID_TO_PEOPLE_MODE = 2;
        public static final int AC_BLOW_TO_PEOPLE_MODE = 3;
        public static final int AC_SLIDE_CLOSE_MODE = 4;

        public static final int WIND_CLOSE_DEFAULT_VALUE = 38;

        public static final int NATURAL_WIND_NODE = 0x0;

        public static final int IS_RIGHT_AIR_OUTLET = 0x2;

        public static final int IS_PASSENGER_AIR_OUTLET = 0x4;

        /**
         * The only negative value in this class, so it cannot coincide with any other code here.
         */
        public static final int DEFAULT_EVENT_VALUE = -0x1;

        public static final int COLD_WIND_MODE = 0x1;

        public static final int HEAT_WIND_MODE = 0x2;
        //自动空调出风口
        public static final int FACE_AIR_OUTLET_ID = 0x3;
        public static final int DOWN_AIR_OUTLET_ID = 0x3;
        /**
         * FOOT 0x4 and DEFROST 0x8 are single bits beside LEFT 0x1 and RIGHT 0x2;
         * MAIN_DEFROST_MASk 0x9 is 0x8 | 0x1 and PASSENGER_DEFROST_MASK 0xa is 0x8 | 0x2.
         */
        public static final int FOOT_AIR_OUTLET_ID = 0x4;
        public static final int DEFROST_AIR_OUTLET_ID = 0x8;

        /**
         * PASSENGER_LEFT_TOTAL_TIME and MAIN_DRIVE_RIGHT_TOTAL_TIME share 2.0328, and
         * DEFAUlT_TOTAL_TIME 2.0 lies below every specific time.
         */
        public static final float PASSENGER_RIGHT_TOTAL_TIME = 2.0592f;

        public static final float MAIN_DRIVE_RIGHT_TOTAL_TIME = 2.0328f;
        /**
         * Direction codes pair X and Y per outlet: left main 0/1, right main 2/3, left passenger
         * 4/5, right passenger 6/7. Each Y code is the odd number one above its X code, so code &
         * 1 equals IS_Y_DIRECTION for every Y code.
         */
        public static final int RIGHT_PASSENGER_WIND_Y_DIRECTION = 7;

        public static final int LEFT_MAIN_DRIVE_WIND_Y_DIRECTION = 1;

        public static final int RIGHT_PASSENGER_WIND_X_DIRECTION = 6;
        public static final int LEFT_PASSENGER_WIND_X_DIRECTION = 4;
        /**
         * Zone masks are a zone ID plus an outlet code in the low hex digit, over zones 0x100,
         * 0x110, 0x200, 0x210, 0x400 and 0x410. PASSENGER_LEFT_MASK 0x111 is 0x110 + 1 and
         * REAR_LEFT_FOOT_MASK 0x404 is 0x400 + 4, so mask & 0xFF0 gives back the zone ID.
         */
        public static final int PASSENGER_LEFT_MASK = 0x111;
        public static final int MAIN_DEFROST_MASk = 0x9;
        public static final int MIDDLE_LEFT_FOOT_MASK = 0x204;
        /**
         * 0x81 is FRONT_COMPENSATE_MASK 0x80 with bit 0 set, so it falls outside the six zone
         * ranges.
         */
        public static final int CENTRAL_AIR_VENT_MASK = 0x81;
        public static final int RIGHT_MAIN_DRIVE_WIND_Y_DIRECTION = 3;
        public static final int MIDDLE_RIGHT_FOOT_MASK = 0x214;
        public static final int RIGHT_MAIN_DRIVE_WIND_X_DIRECTION = 2;
        public static final int PASSENGER_DEFROST_MASK = 0xa;
        public static final int MIDDLE_METER_RIGHT_FACE_MASK = 0x211;
        public static final int PASSENGER_LEFT_DOWN_MASK = 0x113;
        public static final int IS_Y_DIRECTION = 1;
        public static final float MAIN_DRIVE_LEFT_TOTAL_TIME = 2.024f;
        public static final int PASSENGER_FOOT_MASK = 0x114;
        public static final int RIGHT_AIR_OUTLET_ID = 0x2;
        public static final int LEFT_AIR_OUTLET_ID = 0x1;

        public static final int DRIVE_WIND_DEFAULT_DIRECTION = 0;

        public static final int REAR_RIGHT_FACE_MASK = 0x412;

        public static final int PASSENGER_RIGHT_MASK = 0x112;

        public static final int FRONT_COMPENSATE_MASK = 0x80;
        public static final int MIDDLE_LEFT_FACE_MASK = 0x201;

        /**
         * 128, the same number as FRONT_COMPENSATE_MASK but a separate constant, so either can
         * change without the other.
         */
        public static final int OFFSET_WIND_ANGLE = 0x80;

        public static final int LEFT_MAIN_DRIVE_WIND_X_DIRECTION = 0;
        public static final int PASSENGER_ID = 0x110;
        public static final int MIDDLE_RIGHT_FACE_MASK = 0x212;

        public static final int MIDDLE_LEFT_DRIVE_ID = 0x200;
        public static final int LEFT_PASSENGER_WIND_Y_DIRECTION = 5;
        public static final int MAIN_DRIVE_FOOT_MASK = 0x104;

        public static final int REAR_RIGHT_DRIVE_ID = 0x410;

        public static final int REAR_LEFT_DRIVE_ID = 0x400;
        public static final int REAR_FACE_MASK = 0x403;

        public static final int REAR_LEFT_FACE_MASK = 0x401;
        public static final int REAR_LEFT_FOOT_MASK = 0x404;

        public static final int MIDDLE_METER_LEFT_FACE_MASK = 0x202;

        public static final int MIDDLE_RIGHT_DRIVE_ID = 0x210;
        public static final int MAIN_DRIVE_LEFT_MASK = 0x101;

        public static final int MAIN_DRIVE_ID = 0x100;
        public final static int MAIN_DRIVE_RIGHT_MASK = 0x102;

        /**
         * The low digit 3 follows LEFT 0x101 and RIGHT 0x102 in the main zone, and the same digit
         * appears in PASSENGER_LEFT_DOWN_MASK 0x113.
         */
        public static final int MAIN_DRIVE_RIGHT_DOWN_MASK = 0x103;
        public static final float DEFAUlT_TOTAL_TIME = 2.0f;

        public static final float PASSENGER_LEFT_TOTAL_TIME = 2.0328f;
    }

    /**
     * Holds a single dialog code, 0, read through the class name without an instance, like the
     * fields of the other non-static nested classes.
     */
    public class CarDialog {
        public static final int DIALOG_BELOW_MODEL = 0;
    }

    /**
     * 香氛系统同源Property.
     */
    public static class Fragrance {
        /**
         * Fragrance has two sentinels, 0 for an invalid value and -1 for an invalid parameter, so
         * code that rejects both has to test both numbers.
         */
        public static final int FRAGRANCE_INVALID_VALUE = 0;

        public static final int FRAGRANCE_INVALID_PARAM = -1;

        public static final int FRAGRANCE_ALTER_VALUE = 1;

        public static final int FRAGRANCE_AUTO_STUDY_FALSE = 0;
        public static final int FRAGRANCE_AUTO_STUDY_TRUE = 1;

        public static final int FRAGRANCE_ITEM_SELECTION = 3;

        public static final int FRAGRANCE_INSTALLATION = 0x1;

        public static final int FRAGRANCE_ITEM_THREE = 3;
        public static final int FRAGRANCE_ITEM_TWO = 2;

        /**
         * Fragrance IDs fill 0xc9 to 0xd7 (201 to 215). Installation, name, surplus and perfume
         * surplus each take three consecutive IDs, one per item 1 to 3, so installation is 0xc8 +
         * item and name is 0xcb + item. Switch 0xd2, current item 0xd3 and online state 0xd4 are
         * single IDs.
         */
        public static final int FRAGRANCE_FIRST_INSTALLATION_ID = 0xc9;
        public static final int FRAGRANCE_THIRD_INSTALLATION_ID = 0xcb;

        public static final int FRAGRANCE_SECOND_NAME_ID = 0xcd;

        public static final int FRAGRANCE_CURRENT_ITEM_SELECT_ID = 0xd3;

        public static final int FRAGRANCE_SWITCH_SELECTION = 0x2;
        public static final int FRAGRANCE_SWITCH_SELECT_ID = 0xd2;

        public static final int FRAGRANCE_SECOND_SURPLUS_ID = 0xd0;
        public static final int FRAGRANCE_SECOND_PERFUME_SURPLUS = 0xd6;
        public static final int FRAGRANCE_THIRD_SURPLUS_ID = 0xd1;

        public static final int FRAGRANCE_NAME = 0x04;
        public static final int FRAGRANCE_THIRD_NAME_ID = 0xce;
        public static final int FRAGRANCE_ONLINE_STATE_ON = 0x01;
        public static final int FRAGRANCE_ONLINE_STATE_ID = 0xd4;
        /**
         * Surplus thresholds step by 25 from 0 to 75, cutting the range into quarters; 75 is
         * declared first and 25 further down.
         */
        public static final int FRAGRANCE_SURPLUS_SEVENTY_FIVE = 75;
        public static final int FRAGRANCE_SURPLUS_FIFTY = 50;
        public static final int FRAGRANCE_SURPLUS_ZERO = 0;
        public static final int FRAGRANCE_ITEM_ONE = 1;
        public static final int FRAGRANCE_ONLINE_STATE_OFF = 0x0;

        public static final int FRAGRANCE_FIRST_NAME_ID = 0xcc;
        public static final int FRAGRANCE_INSTALLATION_ON = 0x1;
        public static final int FRAGRANCE_INSTALLATION_OFF = 0x2;
        /**
         * Strength codes run light 1, middle 2 and dense 3, with off at 4 rather than 0.
         */
        public static final int FRAGRANCE_SWITCH_OFF = 0x4;
        public static final int FRAGRANCE_SWITCH_LIGHT = 0x1;
        public static final int FRAGRANCE_SWITCH_MIDDLE = 0x2;
        public static final int FRAGRANCE_SWITCH_DENSE = 0x3;
        public static final int FRAGRANCE_THIRD_PERFUME_SURPLUS = 0xd7;

        public static final int FRAGRANCE_FIRST_SURPLUS_ID = 0xcf;
        public static final int FRAGRANCE_FIRST_PERFUME_SURPLUS = 0xd5;

        public static final int FRAGRANCE_SURPLUS_TWENTY_FIVE = 25;
        /**
         * Binary literals: 0b10111001 is 185, 0b00010001 is 17 and 0b00010011 is 19, so 17 and 19
         * slot between TEN 16, TWELVE 18 and FOURTEEN 20 below.
         */
        public static final int FRAGRANCE_TYPE_NINE = 0b10111001;
        public static final int FRAGRANCE_TYPE_ELEVEN = 0b00010001;
        public static final int FRAGRANCE_SECOND_INSTALLATION_ID = 0xca;
        public static final int FRAGRANCE_TYPE_THIRTEEN = 0b00010011;

        /**
         * The type codes are not dense. From 1 to 42 only 32 is absent once the binary literals
         * above supply 17 and 19; after that, the codes scatter up to 237.
         */
        public static final int FRAGRANCE_TYPE_LV = 1;
        public static final int FRAGRANCE_TYPE_WU = 2;
        public static final int FRAGRANCE_TYPE_FANG = 3;
        public static final int FRAGRANCE_TYPE_GUO = 4;
        public static final int FRAGRANCE_TYPE_MU = 5;
        public static final int FRAGRANCE_TYPE_KUANG = 6;
        public static final int FRAGRANCE_TYPE_WANNING = 7;
        public static final int FRAGRANCE_TYPE_AGARWOOD = 8;
        public static final int FRAGRANCE_TYPE_SUNLIT_CITRUS = 9;
        public static final int FRAGRANCE_TYPE_MORNING_LOTUS = 10;
        public static final int FRAGRANCE_TYPE_WINDY = 11;
        public static final int FRAGRANCE_TYPE_RAINY = 12;
        public static final int FRAGRANCE_TYPE_RAINBOW = 13;
        public static final int FRAGRANCE_TYPE_ISLAND = 14;
        public static final int FRAGRANCE_TYPE_FIVE = 15;
        public static final int FRAGRANCE_TYPE_TEN = 16;
        public static final int FRAGRANCE_TYPE_TWELVE = 18;
        public static final int FRAGRANCE_TYPE_FOURTEEN = 20;
        public static final int FRAGRANCE_TYPE_FIFTEEN = 21;
        public static final int FRAGRANCE_TYPE_SIXTEEN = 22;
        public static final int FRAGRANCE_TYPE_SEVENTEEN = 23;
        public static final int FRAGRANCE_TYPE_EIGHTEEN = 24;
        public static final int FRAGRANCE_TYPE_NINETEEN = 25;
        public static final int FRAGRANCE_TYPE_MOON_STARS = 26;
        public static final int FRAGRANCE_TYPE_NEON_LIGHT = 27;
        public static final int FRAGRANCE_TYPE_DEFOLIATION = 28;
        public static final int FRAGRANCE_TYPE_SUNLIGHT = 29;
        public static final int FRAGRANCE_TYPE_DONGTING = 30;
        public static final int FRAGRANCE_TYPE_WATER_LILY = 31;
        public static final int FRAGRANCE_TYPE_SNOW_LOTUS = 33;
        public static final int FRAGRANCE_TYPE_MANDARIN = 34;
        public static final int FRAGRANCE_TYPE_ELYSIUM = 35;
        public static final int FRAGRANCE_TYPE_BREEZY = 36;
        public static final int FRAGRANCE_TYPE_GLACIER = 37;
        public static final int FRAGRANCE_TYPE_SWEETY = 38;
        public static final int FRAGRANCE_TYPE_FLOWERY = 39;
        public static final int FRAGRANCE_TYPE_STREAM_MIST = 40;
        public static final int FRAGRANCE_TYPE_THREE = 41;
        public static final int FRAGRANCE_TYPE_MORING_BAMBOO = 42;
        public static final int FRAGRANCE_TYPE_ONE = 54;
        public static final int FRAGRANCE_TYPE_HONOR_GLORY = 99;
        public static final int FRAGRANCE_TYPE_WUYI = 102;
        public static final int FRAGRANCE_TYPE_EIGHT = 105;
        public static final int FRAGRANCE_TYPE_SIX = 117;
        public static final int FRAGRANCE_TYPE_FOUR = 122;
        public static final int FRAGRANCE_TYPE_TWO = 127;
        public static final int FRAGRANCE_TYPE_YUNFU = 145;
        public static final int FRAGRANCE_TYPE_SEVEN = 237;
        /**
         * NO_INSTALL 257 and NO_NAME 258 lie above every other type code, the largest being 237,
         * so a test against them never matches another type constant.
         */
        public static final int FRAGRANCE_TYPE_NO_INSTALL = 257;
        public static final int FRAGRANCE_TYPE_NO_NAME = 258;
    }
}
