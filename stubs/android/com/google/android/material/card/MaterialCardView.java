package com.google.android.material.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Material's MaterialCardView (Material can't be linked by Debian's aapt): a FrameLayout
 * whose radius, elevation, background and stroke setters draw one GradientDrawable.
 */
public class MaterialCardView extends FrameLayout {
    private final GradientDrawable shape = new GradientDrawable();
    private int strokeWidth;
    private int strokeColor;

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(shape);
    }

    public void setRadius(float radius) {
        shape.setCornerRadius(radius);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public void setCardBackgroundColor(int color) {
        shape.setColor(color);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        shape.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        shape.setStroke(strokeWidth, strokeColor);
    }
}
