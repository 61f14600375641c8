/*
 * On click, shows a page for the profile user in a Custom Tab that displays the page title.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent

internal class ProfileLinkClickListener(private val initializer: InitializeSuccessListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Built at click time from a fixed prefix and the current username, so it follows any
        // username change.
        val url = "https://profiles.example/" + initializer.profile.user.username
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        val customTabsIntent = builder.build()
        CustomTabActivityHelper.openCustomTab(
            initializer.profile, customTabsIntent, Uri.parse(url), WebviewFallback()
        )
    }
}
