/*
 * Kotlin one-argument predicate that tests whether an accessibility node's visible text or content
 * description contains the keyword. It joins the two strings, normalises the result with
 * AssistantActions.normalizeArabic, then does a case-sensitive substring check.
 */
package app.assistant.ui;

import android.view.accessibility.AccessibilityNodeInfo;

import com.example.aiassistant.MicKeyService;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class MicNodeMatcher extends Lambda implements Function1
{
    public final MicKeyService service;
    public final String keyword;

    public MicNodeMatcher(MicKeyService service, String keyword)
    {
        super(1);
        this.service = service;
        this.keyword = keyword;
    }

    @Override
    public final Object invoke(Object node)
    {
        AccessibilityNodeInfo n = (AccessibilityNodeInfo) node;
        String keyword = this.keyword;
        CharSequence text = n.getText();
        String t = text == null ? null : text.toString();
        if (t == null) t = "";
        CharSequence description = n.getContentDescription();
        String d = description == null ? null : description.toString();
        // A missing text or description becomes an empty string, so a node with neither yields "
        // ". The blank check below rejects it.
        String label = t + " " + (d == null ? "" : d);
        // The keyword itself is not normalised here, so it must already be in normalised form to
        // match.
        return !StringsKt.isBlank(label) && StringsKt.contains(AssistantActions.INSTANCE.normalizeArabic(label), keyword, false);
    }
}
