package com.daldenia.impact.ui.screens.main.myprofile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Used by CustomTabActivityHelper when no browser offers Custom Tabs: the link is handed to
 * whichever app views it.
 */
public class WebviewFallback {

    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
