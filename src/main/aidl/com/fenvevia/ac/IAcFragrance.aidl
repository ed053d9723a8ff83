package com.fenvevia.ac;

import com.fenvevia.ac.IPropertyListener;
import com.fenvevia.ac.PropertyValue;

interface IAcFragrance {
    int getFragranceOnline();
    int getFragranceData(int id, int area);
    void setFragranceData(in PropertyValue value);
    int[] getFragranceSurplus();
    int getFragranceAutoStudyStatus();
    void registerListener(IPropertyListener listener);
}
