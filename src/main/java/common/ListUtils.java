package common;

import app.function.UnaryFunction;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * List helpers of kotlin's CollectionsKt, for the Java code.
 */
public abstract class ListUtils {

    /** A fixed-size list backed by the array. */
    public static <T> List<T> asList(T[] items) {
        return ArraysKt.asList(items);
    }

    /** The element at index, or null outside the list. */
    public static Object getOrNull(List list, int index) {
        return CollectionsKt.getOrNull(list, index);
    }

    /**
     * Kotlin's joinToString as the compiled code calls it: defaults is kotlin's mask, where bit 2
     * gives prefix its default "", 4 postfix "", 8 limit -1, 16 truncated "..." and 32 transform
     * none (each item's toString).
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, UnaryFunction transform, int defaults) {
        return CollectionsKt.joinToString(items, separator,
                (defaults & 2) != 0 ? "" : prefix,
                (defaults & 4) != 0 ? "" : postfix,
                -1, "...",
                (defaults & 32) != 0 ? null : item -> (CharSequence) transform.invoke(item));
    }

    /** The last count elements, or the whole list when it is shorter. */
    public static List takeLast(List list, int count) {
        return CollectionsKt.takeLast(list, count);
    }

    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }
}
