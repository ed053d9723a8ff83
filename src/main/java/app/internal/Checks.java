package app.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null and equality checks the compiled Kotlin code calls, handed on to kotlin's Intrinsics.
 */
public abstract class Checks {

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Throws for a lateinit property read before it was set. */
    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** Kotlin's requireNotNull: a null value is an IllegalArgumentException. */
    public static void requireNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
    }
}
