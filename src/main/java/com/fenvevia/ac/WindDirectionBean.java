package com.fenvevia.ac;

/**
 * The wind direction of one area: horizontal and vertical angles.
 */
public class WindDirectionBean {
    private final int area;
    private int horizontalAngle;
    private int verticalAngle;

    public WindDirectionBean(int area) {
        this.area = area;
    }

    public void setHorizontalAngle(int horizontalAngle) {
        this.horizontalAngle = horizontalAngle;
    }

    public void setVerticalAngle(int verticalAngle) {
        this.verticalAngle = verticalAngle;
    }
}
