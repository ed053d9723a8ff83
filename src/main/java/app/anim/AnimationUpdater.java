package app.anim;

import android.animation.ValueAnimator;

import app.assistant.ui.Look;
import app.assistant.ui.OrbView;

/**
 * Kind 3: one orb frame. The animator's 0..1 value is the phase; the pulse eases toward the
 * microphone amplitude; the colours blend from the previous look to the state's look over about
 * 300 ms; then the orb redraws.
 */
public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final OrbView orb;
    public final int kind;

    public AnimationUpdater(OrbView orb, int kind) {
        this.orb = orb;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        OrbView orb = this.orb;
        orb.phase = (Float) animation.getAnimatedValue();
        orb.pulse += (orb.amplitude - orb.pulse) * 0.25f;
        Look look = (Look) orb.stateStyles.get(orb.state);
        orb.transitionProgress = Math.min(1.0f, orb.transitionProgress + 0.055f);
        float t = orb.transitionProgress;
        orb.coreColor = (Integer) orb.argbEvaluator.evaluate(t, orb.previousCoreColor, look.core);
        orb.ringColor = (Integer) orb.argbEvaluator.evaluate(t, orb.previousRingColor, look.ring);
        orb.glowColor = (Integer) orb.argbEvaluator.evaluate(t, orb.previousGlowColor, look.accent);
        orb.invalidate();
    }
}
