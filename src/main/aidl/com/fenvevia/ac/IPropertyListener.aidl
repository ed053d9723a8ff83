package com.fenvevia.ac;

import com.fenvevia.ac.PropertyValue;

interface IPropertyListener {
    void onPropertyChange(in List<PropertyValue> values);
}
