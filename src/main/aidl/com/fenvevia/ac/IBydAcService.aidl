package com.fenvevia.ac;

interface IBydAcService {
    IBinder getService(String name);
    int getCarModeId();
    int getDeviceType();
    int getSeatDistributionStyle();
    boolean isFeaturesEnable(String feature);
}
