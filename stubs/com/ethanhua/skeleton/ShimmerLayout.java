// Stand-in for the shimmer that ethanhua Skeleton takes from io.supercharge ShimmerLayout (not served here): a
// light band, tilted by the angle, that sweeps across the row once per duration, over and over, while the row is
// on screen.
package com.ethanhua.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

class ShimmerLayout extends FrameLayout {

    private static final int SHIMMER_COLOR = 0x66FFFFFF;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint paint = new Paint();
    private final int angle;
    private float progress;

    ShimmerLayout(Context context, int duration, int angle) {
        super(context);
        this.angle = angle;
        setWillNotDraw(false);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float diagonal = (float) Math.hypot(width, height);
        float band = width / 3f;
        float x = -diagonal + progress * (2 * diagonal + band) - band;
        paint.setShader(new LinearGradient(x, 0, x + band, 0,
                new int[]{Color.TRANSPARENT, SHIMMER_COLOR, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.rotate(angle, width / 2f, height / 2f);
        canvas.drawRect(-diagonal, -diagonal, width + diagonal, height + diagonal, paint);
        canvas.restore();
    }
}
