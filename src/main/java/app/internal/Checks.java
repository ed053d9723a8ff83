package app.internal;

public abstract class Checks {

    /** Kotlin's requireNotNull: a null value is an IllegalArgumentException. */
    public static void requireNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
    }
}
