package text;

import kotlin.text.StringsKt;

/**
 * Text helpers of kotlin's StringsKt, for the Java code.
 */
public abstract class CodeUtils {

    /** Drops leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** True when empty or whitespace only. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** The decimal integer the text holds, or null when it holds none or overflows. */
    public static Integer parseInteger(String text) {
        return StringsKt.toIntOrNull(text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }
}
