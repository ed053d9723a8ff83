/*
 * Custom view that paints an animated orb whose palette depends on an AssistantState. The
 * constructor builds a Look of core, ring and accent colors for each state and starts a looping
 * 2.6 s ValueAnimator whose updates go to an AnimationUpdater. onDraw paints glow, pulse rings,
 * body, rim, highlight and a state-specific center from phase, pulse and the current colors.
 * setState records the outgoing colors and restarts transitionProgress at 0, and setAmplitude
 * stores a clamped level in a volatile field. The animator is cancelled on detach and restarted on
 * attach.
 */
package app.assistant.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.anim.AnimationUpdater;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import com.example.aiassistant.R;

import java.util.Map;

public final class OrbView extends View {
    public final ArgbEvaluator argbEvaluator;
    public volatile float amplitude;
    public final ValueAnimator animator;
    public final RectF arcBounds;
    public final Paint arcPaint;
    public final float density;
    public final Paint fillPaint;
    public final Paint gradientPaint;
    public final Drawable icon;
    public final Paint ringPaint;
    public final Paint pulsePaint;
    public float phase;
    public float pulse;
    public final Paint highlightPaint;
    /**
     * Maps each AssistantState to a Look; any state looked up here needs an entry, or checkNotNull
     * throws.
     */
    public final Map stateStyles;
    public AssistantState state;
    /**
     * 1 means no transition is pending; setState resets it to 0, while the previous* fields keep
     * the colors in use before the change.
     */
    public float transitionProgress;
    public int coreColor;
    public int ringColor;
    public int glowColor;
    public int previousCoreColor;
    public int previousRingColor;
    public int previousGlowColor;

    public OrbView(Context ctx) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "context");
        this.argbEvaluator = new ArgbEvaluator();
        this.density = getResources().getDisplayMetrics().density;
        this.stateStyles = MapsKt.mapOf(new Pair(AssistantState.IDLE, new Look(Color.parseColor("#173655"), Color.parseColor("#5AC8FA"), Color.parseColor("#5AC8FA"))), new Pair(AssistantState.LISTENING, new Look(Color.parseColor("#1C6FA8"), Color.parseColor("#7FD8FF"), Color.parseColor("#5AC8FA"))), new Pair(AssistantState.SPEAKING, new Look(Color.parseColor("#22425F"), Color.parseColor("#F2C879"), Color.parseColor("#F2C879"))), new Pair(AssistantState.THINKING, new Look(Color.parseColor("#1A3A5C"), Color.parseColor("#9FB6CC"), Color.parseColor("#9FB6CC"))));
        AssistantState assistantState = AssistantState.IDLE;
        this.state = assistantState;
        Look coreLook = (Look) this.stateStyles.get(assistantState);
        Intrinsics.checkNotNull(coreLook);
        this.coreColor = coreLook.core;
        Look ringLook = (Look) this.stateStyles.get(this.state);
        Intrinsics.checkNotNull(ringLook);
        this.ringColor = ringLook.ring;
        Look glowLook = (Look) this.stateStyles.get(this.state);
        Intrinsics.checkNotNull(glowLook);
        this.glowColor = glowLook.accent;
        // Starting at 1, with the previous colors equal to the current ones, leaves nothing to
        // transition from.
        this.transitionProgress = 1.0f;
        this.previousCoreColor = this.coreColor;
        this.previousRingColor = this.ringColor;
        this.previousGlowColor = this.glowColor;
        this.fillPaint = new Paint(1);
        this.gradientPaint = new Paint(1);
        Paint ringStroke = new Paint(1);
        ringStroke.setStyle(Paint.Style.STROKE);
        this.ringPaint = ringStroke;
        Paint pulseStroke = new Paint(1);
        pulseStroke.setStyle(Paint.Style.STROKE);
        this.pulsePaint = pulseStroke;
        Paint arcStroke = new Paint(1);
        arcStroke.setStrokeCap(Paint.Cap.ROUND);
        arcStroke.setStyle(Paint.Style.STROKE);
        this.arcPaint = arcStroke;
        this.highlightPaint = new Paint(1);
        Drawable micIcon = ContextCompat.getDrawable(ctx, R.drawable.ic_orb_mic);
        // mutate() gives this view its own drawable state, so the setTint in onDraw doesn't affect
        // other users of the same resource.
        this.icon = micIcon != null ? micIcon.mutate() : null;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(2600L);
        animator.setRepeatCount(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new AnimationUpdater(this, 3));
        this.animator = animator;
        animator.start();
        this.arcBounds = new RectF();
    }

    /** Returns the color with its alpha replaced by the given value, clamped to 0..255. */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(RangesKt.coerceIn(alpha, 0, 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public final void setState(AssistantState s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // Setting the current state again returns early, so a transition in progress isn't
        // restarted; this method leaves coreColor, ringColor and glowColor unchanged.
        if (s == this.state) {
            return;
        }
        this.previousCoreColor = this.coreColor;
        this.previousRingColor = this.ringColor;
        this.previousGlowColor = this.glowColor;
        this.state = s;
        this.transitionProgress = 0.0f;
    }

    public final void setAmplitude(float level) {
        // For example, 1.7 is stored as 1.0 and -0.2 as 0.0.
        this.amplitude = RangesKt.coerceIn(level, 0.0f, 1.0f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float cx = (float)getWidth() / 2f;
        float cy = (float)getHeight() / 2f;
        // r is half the shorter side less 13dp: a 120 px square at density 2 gives cx = cy = 60
        // and r = 34.
        float r = (float)Math.min(getWidth(), getHeight()) / 2f - 13f * this.density;
        // breath maps phase onto a sine wave in 0..1; phase 0.25 gives 1, 0.75 gives 0.
        float breath = (1f + (float)Math.sin(this.phase * 2f * 3.141592653589793)) / 2f;
        float glow = this.state == AssistantState.LISTENING ? this.pulse * 0.5f : breath * 0.22f;
        // Outside LISTENING the glow breathes between 1.55r and 1.77r. With r 34 and breath 1,
        // glowR is about 60.2 and the inner alpha (0.22+0.4)*90 = 55.8 truncates to 55, inside the
        // 20..150 clamp.
        float glowR = r * (1.55f + glow);
        this.fillPaint.setShader(new RadialGradient(cx, cy, glowR, new int[]{withAlpha(this.glowColor, RangesKt.coerceIn((int)((glow + 0.4f) * 90f), 20, 150)), withAlpha(this.glowColor, 0)}, new float[]{0.45f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, glowR, this.fillPaint);

        // expanding rings while listening
        if (this.state == AssistantState.LISTENING) {
            this.pulsePaint.setColor(this.ringColor);
            for (int i = 0; i < 3; ++i) {
                // The rings are staggered by a third of a cycle and wrap at 1, so each grows
                // outward from r while fading. With pulse 0.5 and t 0.25 the radius is 1.275r and
                // the alpha is 0.8*105 = 84.
                float t = ((float)i / 3f + this.phase * 1.6f) % 1f;
                float level = this.pulse;
                this.pulsePaint.setAlpha(RangesKt.coerceIn((int)((level + 0.3f) * ((1f - t) * 140f)), 0, 180));
                this.pulsePaint.setStrokeWidth(2f * this.density);
                canvas.drawCircle(cx, cy, ((level * 0.8f + 0.7f) * t + 1f) * r, this.pulsePaint);
            }
        }

        // orb body drawn
        this.gradientPaint.setShader(new RadialGradient(cx - 0.3f * r, cy - 0.4f * r, 1.7f * r, new int[]{Color.rgb(Math.min(255, (int)((float)Color.red(this.coreColor) * 1.55f)), Math.min(255, (int)((float)Color.green(this.coreColor) * 1.55f)), Math.min(255, (int)((float)Color.blue(this.coreColor) * 1.55f))), this.coreColor, Color.rgb(Math.max(0, (int)((float)Color.red(this.coreColor) * 0.72f)), Math.max(0, (int)((float)Color.green(this.coreColor) * 0.72f)), Math.max(0, (int)((float)Color.blue(this.coreColor) * 0.72f)))}, new float[]{0.0f, 0.55f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, this.gradientPaint);

        // orb ring drawn
        this.ringPaint.setColor(withAlpha(this.ringColor, 230));
        this.ringPaint.setStrokeWidth(1.6f * this.density);
        // Insetting by half the 1.6dp stroke keeps the rim's outer edge on r.
        canvas.drawCircle(cx, cy, r - 0.8f * this.density, this.ringPaint);

        // specular highlight
        this.highlightPaint.setShader(new RadialGradient(cx - 0.35f * r, cy - 0.55f * r, 0.9f * r, new int[]{withAlpha(-1, 120), withAlpha(-1, 0)}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx - 0.32f * r, cy - 0.4f * r, r * 0.5f, this.highlightPaint);

        // Branches on the enum ordinal, so reordering AssistantState changes which center is
        // drawn.
        switch (this.state.ordinal()) {
            case 2: 
                // level bars
                this.arcPaint.setColor(this.ringColor);
                this.arcPaint.setStrokeWidth(3.2f * this.density);
                float mouthW = r * 0.42f;
                // Five bars mouthW apart are centered on cx: the first at cx - 2·mouthW, the last
                // at cx + 2·mouthW.
                float mouthX0 = cx - (mouthW * 4) / 2f;
                for (int i = 0; i < 5; ++i) {
                    // Each bar's height swings between 0.35r and 0.9r, offset 0.9 rad per bar so
                    // the bars move out of step.
                    float bar = (0.35f + 0.55f * ((1f + (float)Math.sin((double)i * 0.9 + (double)(this.phase * 2) * 3.141592653589793)) / 2f)) * r;
                    float bx = mouthX0 + (float)i * mouthW;
                    canvas.drawLine(bx, cy - bar / 2f, bx, cy + bar / 2f, this.arcPaint);
                }
                break;
            case 3: 
                // spinning arc
                this.arcPaint.setColor(this.ringColor);
                this.arcPaint.setStrokeWidth(3.0f * this.density);
                RectF oval = this.arcBounds;
                float inner = r * 0.5f;
                oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
                float sweep = 90.0f;
                // The start angle follows phase, so phase 0.25 starts the 90° arc at 90°.
                canvas.drawArc(oval, 360.0f * this.phase, sweep, false, this.arcPaint);
                break;
            default: 
                // state icon
                Drawable d = this.icon;
                if (d != null) {
                    // With r 34 the size is 35 and half is 17, so the bounds are a 34 px square
                    // centered on (cx, cy).
                    int size = (int)(r * 1.05f);
                    int half = size / 2;
                    d.setBounds((int)(cx - (float)half), (int)(cy - (float)half), (int)(cx + (float)half), (int)(cy + (float)half));
                    d.setTint(withAlpha(-1, this.state == AssistantState.LISTENING ? 255 : 235));
                    d.draw(canvas);
                }
                break;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started again after a detach cancelled it.
        if (!this.animator.isStarted()) {
            this.animator.start();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops frame updates while the view is off screen.
        this.animator.cancel();
    }
}
