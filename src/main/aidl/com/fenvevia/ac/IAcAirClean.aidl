package com.fenvevia.ac;

import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;

interface IAcAirClean {
    int getAirCleanData(int id);
    int getAirCleanType();
    int getPowerLevel();
    void setAirCleanData(in PropertyValue value);
    void registerListener(IPropertyListener listener);
}
