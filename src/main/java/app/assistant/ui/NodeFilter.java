/*
 * One Kotlin function class whose id picks a one-argument predicate or formatter. Ids 1, 2 and 3
 * test an AccessibilityNodeInfo for being scrollable, editable and focused, or editable, and
 * return a Boolean. Every other id, including 0 and 4, formats a number's low byte as two
 * lowercase hex digits.
 */
package app.assistant.ui;

import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Arrays;

public final class NodeFilter extends Lambda implements Function1 {
    public static final NodeFilter HEX_BYTE = new NodeFilter(0);
    public static final NodeFilter IS_SCROLLABLE = new NodeFilter(1);
    public static final NodeFilter IS_FOCUSED_EDITABLE = new NodeFilter(2);
    public static final NodeFilter IS_EDITABLE = new NodeFilter(3);
    public static final NodeFilter HEX_BYTE_DEFAULT = new NodeFilter(4);

    public final int id;

    public NodeFilter(int id) {
        super(1);
        this.id = id;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.id) {
            case 2: {
                AccessibilityNodeInfo n = (AccessibilityNodeInfo)arg;
                // Each node case throws on a null argument rather than returning false.
                Intrinsics.checkNotNullParameter(n, "it");
                return n.isEditable() && n.isFocused();
            }
            case 1: {
                AccessibilityNodeInfo n = (AccessibilityNodeInfo)arg;
                Intrinsics.checkNotNullParameter(n, "it");
                return n.isScrollable();
            }
            case 3: {
                AccessibilityNodeInfo n = (AccessibilityNodeInfo)arg;
                Intrinsics.checkNotNullParameter(n, "it");
                return n.isEditable();
            }
            default: {
                // Any Number is narrowed to a byte first, and %02x prints a negative byte as
                // unsigned: 200 becomes byte -56 and formats as c8, while 5 formats as 05.
                byte b = ((Number)arg).byteValue();
                String s = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                return s;
            }
        }
    }
}
