package app.util;

import kotlin.ranges.RangesKt;

public abstract class MathUtils {

    /** value limited to min..max. */
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** value limited to 0..1. */
    public static float clampUnit(float value) {
        return RangesKt.coerceIn(value, 0.0f, 1.0f);
    }
}
