/*
 * Marks the profile walkthrough as done by saving true under spotlight_profile in the profile's
 * shared preferences when Spotlight ends; the start callback does nothing.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.takusemba.spotlight.OnSpotlightStateChangedListener

class SpotlightEndListener(private val listener: LaunchSpotlightListener) :
    OnSpotlightStateChangedListener {
    override fun onStarted() {}
    override fun onEnded() {
        val editor = listener.profile.sharedPref.edit()
        editor.putBoolean("spotlight_profile", true)
        editor.apply()
    }
}
