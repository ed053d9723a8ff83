package com.fenvevia.ac;

import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;

interface IAcSetting {
    int getAcSettingData(int featureId);
    void setAcSettingData(in PropertyValue value);
    Map getAllAcSettingsStatus();
    void registerListener(IPropertyListener listener);
}
