// Stand-in for takusemba Spotlight 1.x's SpotlightView (com.takusemba.spotlight, not served here): the overlay
// that covers the window in the overlay colour, cuts the current target's shape out of it and shows the
// target's overlay view.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.CustomTarget;

class SpotlightView extends FrameLayout {

    private final int overlayColor;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CustomTarget target;
    private float value;

    SpotlightView(Context context, int overlayColor) {
        super(context);
        this.overlayColor = overlayColor;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setClickable(true);
    }

    void turnOn(CustomTarget target, long duration, TimeInterpolator animation) {
        this.target = target;
        if (target.getOverlay() != null) {
            addView(target.getOverlay(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(animation);
        animator.addUpdateListener(a -> {
            value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * The hole vanishes at once here, unlike Spotlight 1.x, where a closing target's shape shrinks
     * back over the duration.
     */
    void turnOff() {
        if (target != null && target.getOverlay() != null) {
            removeView(target.getOverlay());
        }
        target = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(overlayColor);
        if (target != null) {
            target.getShape().draw(canvas, target.getPoint(), value, clearPaint);
        }
    }
}
