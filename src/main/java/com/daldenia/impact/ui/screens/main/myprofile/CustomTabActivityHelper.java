package com.daldenia.impact.ui.screens.main.myprofile;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a link in a Custom Tab when an installed browser supports them, and hands it to the
 * fallback otherwise.
 */
public class CustomTabActivityHelper {

    /**
     * Does nothing without an activity (a fragment that is no longer attached passes null).
     */
    public static void openCustomTab(@Nullable Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     WebviewFallback fallback) {
        if (activity == null) {
            return;
        }
        // The package of a browser that offers the Custom Tabs service, or null when none does.
        String packageName = CustomTabsClient.getPackageName(activity, null);

        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
