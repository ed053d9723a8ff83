/*
 * Static, stateless helpers that turn Android view visibility into small state codes, pack and
 * test bit flags, join strings, and throw ClassCastException when a value that should be null is
 * present. Each method stands alone, and none depends on another being called first.
 */
package app.fragment;

import android.os.Parcelable;
import android.view.View;

import java.util.HashMap;

public abstract class ViewUtils {

    /**
     * Maps visibility 0 (VISIBLE) to 2, 8 (GONE) to 3 and 4 (INVISIBLE) to 4; any other value
     * throws IllegalArgumentException.
     */
    public static int visibilityToState(int visibility) {
        if (visibility == 0) {
            return 2;
        }
        if (visibility == 4) {
            return 4;
        }
        if (visibility == 8) {
            return 3;
        }
        throw new IllegalArgumentException(concatInt("Unknown visibility ", visibility));
    }

    public static int computeViewState(View view) {
        // A view that is VISIBLE but has alpha 0 counts as state 4, the same as INVISIBLE; for
        // example alpha 0 with visibility 0 gives 4, not 2.
        return (view.getAlpha() == 0.0f && view.getVisibility() == 0) ? 4 : visibilityToState(view.getVisibility());
    }

    public static int combineFlags(int a, int b, int c, int d) {
        // Bit 128 is set in every result, whatever the four inputs are.
        return a | b | c | 128 | d;
    }

    public static int extractTransitionFlags(int s) {
        // 384 is 128 + 256, so only those two bits survive.
        return s & 384;
    }

    public static int extractPopFlag(int s) {
        // The result is either 64 or 0.
        return s & 64;
    }

    public static boolean shouldSkipAnimation(int flags, boolean isPop) {
        // The low three bits give a type from 0 to 7. Type 4 is skipped always, type 3 only on
        // pop; for example flags 11 gives 11 & 7 = 3, which is skipped only when isPop is true.
        int type = flags & 7;
        return type == 4 || (isPop && type == 3);
    }

    public static int hashWithString(int seed, int mult, String s) {
        // Overflow wraps silently in int arithmetic.
        return (s.hashCode() + seed) * mult;
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    public static void putPair(int origValue, HashMap dst, String key, int otherValue, String anchor) {
        // Both ints are autoboxed. If key equals anchor, the second put replaces the first value.
        dst.put(key, origValue);
        dst.put(anchor, otherValue);
    }

    public static String anchorName(int anchor) {
        switch(anchor) {
            // Values outside 1 to 9 reach "throw null", which throws NullPointerException.
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default: throw null;
        }
    }

    public static void throwCastException(Object o) {
        throw new ClassCastException();
    }

    public static void assertParcelableNull(Parcelable p) {
        if (p != null) {
            ViewUtils.throwCastException(p);
        }
    }

    public static String concatBuilder(String init, String add) {
        StringBuilder b2 = new StringBuilder(init);
        b2.append(add);
        return b2.toString();
    }

    public static void assertObjectNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }

}
