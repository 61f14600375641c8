/*
 * Callback interface that receives a Bitmap once one is ready.
 */
package com.daldenia.impact.ui.screens.main.stories.cameraStories.cameraImplementation;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
