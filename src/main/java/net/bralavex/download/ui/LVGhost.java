/*
 * Draws a round head above a rectangular body and moves the whole shape vertically. startAnim runs
 * a repeating ValueAnimator whose value goes 0 → 1 → 0 within each cycle. Every update stores that
 * value in offset and invalidates, and onDraw turns offset into the vertical position. stopAnim
 * cancels and forgets the animator, so starting again builds a new one.
 */
package net.bralavex.download.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation: a ghost that floats up and down while the page loads.
 */
public class LVGhost extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float offset;

    public LVGhost(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(63, 81, 181));
    }

    public void startAnim(int duration) {
        // Cancelling any earlier animator first keeps repeated startAnim calls from leaving two
        // animators writing offset.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from the smaller side. In a 200×100 view, radius is 25 and cx is 100. cy runs
        // from 50 − 12.5 = 37.5 at offset 0 to 62.5 at offset 1.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f - radius / 2 + offset * radius;
        canvas.drawCircle(cx, cy, radius, paint);
        // The rectangle spans the circle's width and starts at its centre line, reaching 1.5 radii
        // below it. Its top half overlaps the circle's lower half, which joins head and body.
        canvas.drawRect(cx - radius, cy, cx + radius, cy + radius * 1.5f, paint);
    }
}
