package app.assistant.ui;

import android.view.accessibility.AccessibilityNodeInfo;

import com.example.aiassistant.MicKeyService;

import app.function.UnaryFunction;
import app.internal.FunctionBase;
import text.CodeUtils;

/**
 * Predicate over accessibility nodes that matches text plus content description, after
 * normalizeArabic, against the keyword.
 */
public final class MicNodeMatcher extends FunctionBase implements UnaryFunction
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
    public final Object invoke(Object obj)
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
        return !CodeUtils.isBlank(dc) && CodeUtils.contains(AssistantActions.INSTANCE.normalizeArabic(dc), keyword, false);
    }
}
