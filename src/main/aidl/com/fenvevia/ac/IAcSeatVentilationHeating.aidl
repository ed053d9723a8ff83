package com.fenvevia.ac;

import com.fenvevia.ac.IPropertyListener;

interface IAcSeatVentilationHeating {
    int getVentilationStatus(int seat);
    int getHeatStatus(int seat);
    int getHeatLevel(int driveType);
    int getVentLevel(int driveType);
    boolean isPowerLevelOn();
    void setVentHeatLevel(int driveType, int ventLevel, int heatLevel);
    void registerListener(IPropertyListener listener);
}
