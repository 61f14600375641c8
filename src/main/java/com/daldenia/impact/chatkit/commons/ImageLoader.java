package com.daldenia.impact.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads an image url into a view; the screen using the lists supplies it, so the lists do not
 * depend on an image library.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
