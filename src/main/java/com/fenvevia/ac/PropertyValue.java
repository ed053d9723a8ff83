package com.fenvevia.ac;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One property of the car's AC: its id, the area it applies to, and its value.
 */
public class PropertyValue implements Parcelable {
    public static final Creator<PropertyValue> CREATOR = new Creator<PropertyValue>() {
        @Override
        public PropertyValue createFromParcel(Parcel in) {
            return new PropertyValue(in.readInt(), in.readInt(), in.readValue(PropertyValue.class.getClassLoader()));
        }

        @Override
        public PropertyValue[] newArray(int size) {
            return new PropertyValue[size];
        }
    };

    private final int id;
    private final int area;
    private final Object value;

    public PropertyValue(int id, int area, Object value) {
        this.id = id;
        this.area = area;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public int getArea() {
        return area;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(area);
        dest.writeValue(value);
    }
}
