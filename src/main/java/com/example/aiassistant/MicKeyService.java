package com.example.aiassistant;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.assistant.ui.AssistantActions;
import app.assistant.ui.MicNodeMatcher;
import app.assistant.ui.NodeFilter;
import app.assistant.ui.NotificationHelper;
import kotlin.jvm.functions.Function1;

/**
 * The steering-wheel button: the car's voice key toggles the assistant, and the UI_ACTION ordered
 * broadcast (voice command ui_control) acts on the window in front, answering with its result text.
 */
public final class MicKeyService extends AccessibilityService {
    public final BroadcastReceiver uiActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setResultData(performUiAction(intent.getStringExtra("action"), intent.getStringExtra("target")));
        }
    };

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        NotificationHelper.registerReceiverNotExported(this, uiActionReceiver, new IntentFilter("com.example.aiassistant.UI_ACTION"));
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // The car's voice key arrives as one of these, depending on the head unit.
        if (code != KeyEvent.KEYCODE_VOICE_ASSIST && code != KeyEvent.KEYCODE_ASSIST && code != KeyEvent.KEYCODE_SEARCH) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            startForegroundService(new Intent(this, FloatingService.class).setAction(FloatingService.ACTION_TOGGLE));
        }
        // Both the press and the release are consumed, so the car's own assistant does not start.
        return true;
    }

    /** back, home, scroll (up/down), type (target is the text) or click (target names the element). */
    public final String performUiAction(String action, String target) {
        String act = AssistantActions.INSTANCE.normalizeArabic(action == null ? "" : action);
        String text = target == null ? "" : target;
        if (act.contains("back") || act.contains("رجوع")) {
            performGlobalAction(GLOBAL_ACTION_BACK);
            return "رجعت للخلف";
        }
        if (act.contains("home") || act.contains("الرئيسيه")) {
            performGlobalAction(GLOBAL_ACTION_HOME);
            return "فتحت الشاشة الرئيسية";
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) return "";
        if (act.contains("scroll") || act.contains("مرر")) {
            AccessibilityNodeInfo list = find(root, NodeFilter.IS_SCROLLABLE);
            boolean up = act.contains("up") || act.contains("فوق");
            if (list == null || !list.performAction(up ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
                return "ما في شي يتمرر في هذه الشاشة";
            }
            return up ? "مررت للأعلى" : "مررت للأسفل";
        }
        if (act.contains("type") || act.contains("اكتب")) {
            AccessibilityNodeInfo field = find(root, NodeFilter.IS_FOCUSED_EDITABLE);
            if (field == null) field = find(root, NodeFilter.IS_EDITABLE);
            if (field == null) return "ما لقيت خانة كتابة في هذه الشاشة";
            Bundle args = new Bundle();
            args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
            field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
            return "كتبت «" + text + "»";
        }
        AccessibilityNodeInfo node = find(root, new MicNodeMatcher(this, AssistantActions.INSTANCE.normalizeArabic(text)));
        // The matching text often sits inside the clickable row or button.
        while (node != null && !node.isClickable()) node = node.getParent();
        if (node == null || !node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            return "ما لقيت «" + text + "» في الشاشة";
        }
        return "ضغطت «" + text + "»";
    }

    /** The first node, depth first, that test accepts. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, Function1 test) {
        if ((Boolean) test.invoke(node)) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            AccessibilityNodeInfo found = child == null ? null : find(child, test);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // Only key events and the window content are used, read when asked.
    }

    @Override
    public final void onInterrupt() {
        // Nothing runs continuously that could be interrupted.
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(uiActionReceiver);
        super.onDestroy();
    }
}
