/*
 * Receives the Custom Tabs client on connect and a plain notice on disconnect.
 */
package com.daldenia.impact.ui.screens.main.myprofile;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
