package app.assistant.ui;

import android.view.accessibility.AccessibilityNodeInfo;

import com.example.aiassistant.MicKeyService;

import m2.l_2;
import n2.f;

/**
 * Predicate over accessibility nodes that matches text plus content description, after
 * normalizeArabic, against the keyword.
 */
public final class MicNodeMatcher extends f implements l_2
{
    public final MicKeyService service;
    public final String keyword;

    public MicNodeMatcher(MicKeyService service, String keyword)
    {
        super();
        this.service = service;
        this.keyword = keyword;
    }

    @Override
    public final Object c(Object obj)
    {
        AccessibilityNodeInfo n = (AccessibilityNodeInfo) obj;
        String keyword = this.keyword;
        CharSequence text = n.getText();
        String t = text == null ? null : text.toString();
        if (t == null) t = "";
        CharSequence description = n.getContentDescription();
        String d = description == null ? null : description.toString();
        // Null text or description becomes empty, so a node with neither yields " " instead of
        // throwing.
        String dc = t + " " + (d == null ? "" : d);
        return !t2.o_2.e(dc) && t2.o_2.c(MicKeyService.normalizeArabic(dc), keyword, false);
    }
}
