/*
 * Shows the help screen, wires its back button and slides the help card in. The card starts fully
 * transparent and 36 dp low, then fades and rises into place over 520 ms with deceleration.
 */
package com.example.aiassistant;

import app.assistant.ui.ActivationClickListener;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import android.app.Activity;

/** شاشة المساعدة والدعم — تدخل بانيميشن ناعم. */
public final class HelpActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ((Button) findViewById(R.id.ac_help_back)).setOnClickListener(new ActivationClickListener(this, 5));

        // ── انيميشن دخول: تجل للأعلى + ظهور ناعم.
        View card = findViewById(R.id.ac_help_root);
        card.setAlpha(0f);
        // The offset is in pixels: at density 3.0 it is 108 px.
        card.setTranslationY(36f * card.getResources().getDisplayMetrics().density);
        card.animate().alpha(1f).translationY(0f)
                .setStartDelay(0L).setDuration(520L)
                .setInterpolator(new DecelerateInterpolator(1.4f))
                .start();
    }
}
