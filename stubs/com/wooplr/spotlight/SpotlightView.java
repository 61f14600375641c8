// Stand-in for wooplr Spotlight's SpotlightView (com.wooplr.spotlight, not served here): an overlay added to the
// activity's window in the mask colour with a circle cut around the target view, a line and arc drawn towards a
// heading and sub-heading, shown once per usage id (kept in shared preferences) and removed on touch or back.
package com.wooplr.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotlightView extends FrameLayout {

    private static final String PREFERENCES = "spotlight_view_usage";

    private final SharedPreferences preferences;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout texts;
    private final TextView headingTv;
    private final TextView subHeadingTv;

    private long introAnimationDuration = 400;
    private boolean isRevealAnimationEnabled = true;
    private boolean isPerformClick;
    private long fadingTextDuration = 400;
    private int maskColor = 0x70000000;
    private View targetView;
    private long lineAnimationDuration = 300;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private boolean enableDismissAfterShown;
    private String usageId;

    private float centerX;
    private float centerY;
    private float radius;
    private float lineProgress;
    private boolean dismissCalled;

    public SpotlightView(Context context) {
        super(context);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setFocusableInTouchMode(true);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.parseColor("#eb273f"));

        headingTv = new TextView(context);
        headingTv.setTextColor(Color.parseColor("#eb273f"));
        headingTv.setTextSize(24);
        subHeadingTv = new TextView(context);
        subHeadingTv.setTextColor(Color.WHITE);
        subHeadingTv.setTextSize(24);
        texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(headingTv);
        texts.addView(subHeadingTv);
        texts.setAlpha(0f);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void show(Activity activity) {
        if (preferences.getBoolean(usageId, false)) {
            return;
        }
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        centerX = location[0] + targetView.getWidth() / 2f;
        centerY = location[1] + targetView.getHeight() / 2f;
        radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f + dp(20);

        int gutter = dp(36);
        LayoutParams params = (LayoutParams) texts.getLayoutParams();
        params.leftMargin = gutter;
        params.rightMargin = gutter;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (centerY < decor.getHeight() / 2f) {
            params.topMargin = (int) (centerY + radius) + 2 * gutter;
        } else {
            params.topMargin = Math.max(0, (int) (centerY - radius) - 2 * gutter - dp(120));
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(this::startIntro);
    }

    private void startIntro() {
        setVisibility(VISIBLE);
        if (dismissOnBackPress) {
            requestFocus();
        }
        Animator intro;
        if (isRevealAnimationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intro = ViewAnimationUtils.createCircularReveal(this, (int) centerX, (int) centerY, 0,
                    (float) Math.hypot(getWidth(), getHeight()));
        } else {
            setAlpha(0f);
            intro = ValueAnimator.ofFloat(0f, 1f);
            ((ValueAnimator) intro).addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        }
        intro.setDuration(introAnimationDuration);
        intro.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startLine();
            }
        });
        intro.start();
    }

    private void startLine() {
        ValueAnimator line = ValueAnimator.ofFloat(0f, 1f);
        line.setDuration(lineAnimationDuration);
        line.addUpdateListener(a -> {
            lineProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        line.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                texts.animate().alpha(1f).setDuration(fadingTextDuration).withEndAction(() -> {
                    if (enableDismissAfterShown) {
                        dismissOnTouch = true;
                    }
                }).start();
            }
        });
        line.start();
    }

    private void dismiss() {
        if (dismissCalled) {
            return;
        }
        dismissCalled = true;
        preferences.edit().putBoolean(usageId, true).apply();
        animate().alpha(0f).setDuration(introAnimationDuration).withEndAction(() -> {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColor);
        canvas.drawCircle(centerX, centerY, radius, eraser);
        if (lineProgress == 0f) {
            return;
        }
        float arcRadius = radius + dp(12);
        boolean textBelow = texts.getTop() > centerY;
        RectF arc = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        canvas.drawArc(arc, textBelow ? 0f : 180f, 180f * Math.min(1f, 2 * lineProgress), false, linePaint);
        if (lineProgress > 0.5f) {
            float start = textBelow ? centerY + arcRadius : centerY - arcRadius;
            float end = textBelow ? texts.getTop() : texts.getBottom();
            canvas.drawLine(centerX, start, centerX, start + (end - start) * (2 * lineProgress - 1), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTarget = Math.hypot(event.getX() - centerX, event.getY() - centerY) <= radius;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onTarget || dismissOnTouch) {
                dismiss();
            }
            if (onTarget && isPerformClick) {
                targetView.performClick();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissOnBackPress && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {

        private final Activity activity;
        private final SpotlightView spotlightView;

        public Builder(Activity activity) {
            this.activity = activity;
            spotlightView = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long delayMillis) {
            spotlightView.introAnimationDuration = delayMillis;
            return this;
        }

        public Builder enableRevealAnimation(boolean isRevealAnimationEnabled) {
            spotlightView.isRevealAnimationEnabled = isRevealAnimationEnabled;
            return this;
        }

        public Builder performClick(boolean isPerformClick) {
            spotlightView.isPerformClick = isPerformClick;
            return this;
        }

        public Builder fadeinTextDuration(long fadinTextDuration) {
            spotlightView.fadingTextDuration = fadinTextDuration;
            return this;
        }

        public Builder headingTvColor(int color) {
            spotlightView.headingTv.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int size) {
            spotlightView.headingTv.setTextSize(size);
            return this;
        }

        public Builder headingTvText(CharSequence text) {
            spotlightView.headingTv.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            spotlightView.subHeadingTv.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            spotlightView.subHeadingTv.setTextSize(size);
            return this;
        }

        public Builder subHeadingTvText(CharSequence text) {
            spotlightView.subHeadingTv.setText(text);
            return this;
        }

        public Builder maskColor(int maskColor) {
            spotlightView.maskColor = maskColor;
            return this;
        }

        public Builder target(View view) {
            spotlightView.targetView = view;
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            spotlightView.lineAnimationDuration = duration;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            spotlightView.linePaint.setColor(color);
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            spotlightView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            spotlightView.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        public Builder enableDismissAfterShown(boolean enableDismissAfterShown) {
            spotlightView.enableDismissAfterShown = enableDismissAfterShown;
            return this;
        }

        public Builder usageId(String usageId) {
            spotlightView.usageId = usageId;
            return this;
        }

        public SpotlightView show() {
            spotlightView.show(activity);
            return spotlightView;
        }
    }
}
