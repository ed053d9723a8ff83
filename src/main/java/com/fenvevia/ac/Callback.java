/*
 * Listener that receives a list of changed PropertyValue entries in each onChange call.
 */
package com.fenvevia.ac;

import java.util.List;

public interface Callback {
    void onChange(List<PropertyValue> list);
}
