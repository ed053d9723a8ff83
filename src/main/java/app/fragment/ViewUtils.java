package app.fragment;

import V1.F_2;
import V1.I_2;

import X0.l_2;
import X0.m_2;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import f0.x_2;

import java.util.HashMap;
import java.util.Objects;

public abstract class ViewUtils {

    /**
     * The X0.b wraps f.h(), and f is made before the send so the callback passed to v holds that
     * same f. Only bytes 0 to len of payload are passed.
     */
    public static X0.b sendBytes(m_2 cli, byte[] payload, int len) {
        F_2 f = I_2.h();
        cli.v(payload, 0, len, l_2.c, new F0.a_2(f, 5));
        return new X0.b(f.h());
    }

    /**
     * Maps r.e_2.a(operation) as follows: 1 makes the view VISIBLE (0), 2 makes it GONE (8), 3
     * makes it INVISIBLE (4), and 0 detaches it from its parent. Any other result leaves the view
     * unchanged.
     */
    public static final void applyOperationVisibility(View view, int operation) {
        switch (r.e_2.a(operation)) {
            case 1:
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(view);
                }
                view.setVisibility(0);
                return;
            case 2:
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(view);
                }
                view.setVisibility(8);
                return;
            case 3:
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(view);
                }
                view.setVisibility(4);
                return;
            case 0:
                // A view that has no parent is left where it is, because removal needs the parent
                // ViewGroup.
                ViewGroup container = (ViewGroup) view.getParent();
                if (container != null) {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        view.toString();
                        container.toString();
                    }
                    container.removeView(view);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Maps View visibility to a state: VISIBLE 0 gives 2, INVISIBLE 4 gives 4, GONE 8 gives 3. Any
     * other value throws.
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
        // A VISIBLE view with alpha 0 shows nothing, so it counts as state 4, the same as
        // INVISIBLE.
        return (view.getAlpha() == 0.0f && view.getVisibility() == 0) ? 4 : visibilityToState(view.getVisibility());
    }

    public static int combineFlags(int a, int b, int c, int d) {
        // Bit 128 is always set, so calling with all zero arguments still returns 128.
        return a | b | c | 128 | d;
    }

    public static int extractTransitionFlags(int s) {
        // 384 is 256 | 128. This keeps only those two bits, so a combineFlags result always keeps
        // at least 128.
        return s & 384;
    }

    public static int extractPopFlag(int s) {
        return s & 64;
    }

    public static boolean shouldSkipAnimation(int flags, boolean isPop) {
        // The low three bits hold a type from 0 to 7. Type 4 always skips; type 3 skips only when
        // popping.
        int type = flags & 7;
        return type == 4 || (isPop && type == 3);
    }

    public static int hashWithString(int seed, int mult, String s) {
        // Uses int arithmetic, so overflow wraps. Example: "a" hashes to 97, so with seed 1 and
        // mult 31 the result is 98 * 31 = 3038.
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

    public static void checkAllValid(int s1, int s2, int s3, int s4, int s5) {
        x_2.E(s1);
        x_2.E(s2);
        x_2.E(s3);
        x_2.E(s4);
        x_2.E(s5);
    }

    /**
     * If key equals anchor, the second put wins and origValue is lost.
     */
    public static void putPair(int origValue, HashMap dst, String key, int otherValue, String anchor) {
        dst.put(key, origValue);
        dst.put(anchor, otherValue);
    }

    /**
     * Only 1 to 9 are accepted; any other value throws NullPointerException through throw null.
     */
    public static String anchorName(int anchor) {
        switch(anchor) {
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

    /**
     * A null argument returns; any non-null argument always throws ClassCastException.
     */
    public static void assertParcelableNull(Parcelable p) {
        if (p != null) {
            ViewUtils.throwCastException(p);
        }
    }

    public static void logMessageWithInt(String tag, int value) {
        StringBuilder b2 = new StringBuilder(tag);
        b2.append(value);
        f0.a_2.y(b2.toString());
    }

    public static void logMessageWithString(String tag, String value) {
        StringBuilder b2 = new StringBuilder(tag);
        b2.append(value);
        f0.a_2.y(b2.toString());
    }

    public static String concatBuilder(String init, String add) {
        StringBuilder b2 = new StringBuilder(init);
        b2.append(add);
        return b2.toString();
    }

    /**
     * A null argument returns; any non-null argument always throws ClassCastException.
     */
    public static void assertObjectNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }

}
