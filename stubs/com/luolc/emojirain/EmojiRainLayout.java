// Stand-in for luolc EmojiRainLayout (com.luolc.emojirain, not served here): a FrameLayout that, once started,
// drops the bitmaps it was given from the top to the bottom in waves (the library's default timings: 6 emojis
// every 500 ms for 8 s, each falling for about 2.4 s), then removes them.
package com.luolc.emojirain;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmojiRainLayout extends FrameLayout {

    private static final int PER = 6;
    private static final int DURATION = 8000;
    private static final int DROP_DURATION = 2400;
    private static final int DROP_FREQUENCY = 500;

    private final List<Bitmap> emojis = new ArrayList<>();
    private final Random random = new Random();
    private final Runnable wave = this::dropWave;
    private long endTime;

    public EmojiRainLayout(Context context) {
        this(context, null);
    }

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs reach only FrameLayout and the timings stay fixed, unlike the library, which
     * reads per, duration, dropDuration and dropFrequency from them.
     */
    public EmojiRainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addEmoji(Bitmap emoji) {
        emojis.add(emoji);
    }

    public void clearEmojis() {
        emojis.clear();
    }

    public void startDropping() {
        removeCallbacks(wave);
        endTime = SystemClock.uptimeMillis() + DURATION;
        post(wave);
    }

    private void dropWave() {
        if (emojis.isEmpty()) {
            return;
        }
        for (int i = 0; i < PER; i++) {
            drop(emojis.get(random.nextInt(emojis.size())));
        }
        if (SystemClock.uptimeMillis() + DROP_FREQUENCY < endTime) {
            postDelayed(wave, DROP_FREQUENCY);
        }
    }

    private void drop(Bitmap emoji) {
        final ImageView view = new ImageView(getContext());
        view.setImageBitmap(emoji);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        float startX = random.nextInt(Math.max(1, getWidth() - emoji.getWidth()));
        view.setTranslationX(startX);
        view.setTranslationY(-emoji.getHeight());
        view.animate()
                .translationX(startX + (random.nextFloat() - 0.5f) * getWidth() / 4)
                .translationY(getHeight())
                .rotation(random.nextInt(360) - 180)
                .setDuration(DROP_DURATION + random.nextInt(DROP_DURATION / 4) - DROP_DURATION / 8)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> removeView(view))
                .start();
    }
}
