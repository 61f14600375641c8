// Stand-in for takusemba Spotlight 1.x's Spotlight (com.takusemba.spotlight, not served here): adds an overlay to
// the activity's window, shows the targets one after another (a touch closes the current one when
// closed-on-touched-outside is set), then removes the overlay.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.CustomTarget;

import java.util.ArrayList;
import java.util.List;

public class Spotlight {

    private final Activity activity;
    private List<? extends CustomTarget> targets = new ArrayList<>();
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private int overlayColor = 0xCC000000;
    private boolean closedOnTouchedOutside = true;
    private OnSpotlightStateChangedListener listener;
    private SpotlightView spotlightView;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int overlayColor) {
        this.overlayColor = ContextCompat.getColor(activity, overlayColor);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(List<? extends CustomTarget> targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // The overlay appears at once with no fade-in, unlike Spotlight 1.x, which fades it in
        // over the duration.
        spotlightView = new SpotlightView(activity, overlayColor);
        spotlightView.setOnClickListener(v -> {
            if (closedOnTouchedOutside) {
                next();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(spotlightView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onStarted();
        }
        current = -1;
        next();
    }

    private void next() {
        spotlightView.turnOff();
        current++;
        if (current < targets.size()) {
            spotlightView.turnOn(targets.get(current), duration, animation);
            return;
        }
        ((ViewGroup) spotlightView.getParent()).removeView(spotlightView);
        if (listener != null) {
            listener.onEnded();
        }
    }
}
