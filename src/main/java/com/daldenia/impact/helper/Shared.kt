/*
 * Reads, writes and removes boolean flags in one private SharedPreferences file. The file is
 * reached through the application instance, so callers need no Context.
 */
package com.daldenia.impact.helper

import android.content.Context

import com.daldenia.impact.ImpactApplication

object Shared {
    /**
     * Holds the preferences file name and the keys used for the stored flags.
     */
    object PREFS_NAME {
        val PREFS_NAME = "Impact"
        val WIZZ_ARG = "Wizz"
        val TUTORIAL_ARG = "TutorialShown"
    }


    fun getBooleanFromSharedPreferences(attribute: String): Boolean {
        val settings =
            ImpactApplication.instance.applicationContext.getSharedPreferences(
                PREFS_NAME.PREFS_NAME,
                Context.MODE_PRIVATE
            )
        // A key that was never saved reads as false.
        return settings.getBoolean(attribute, false)
    }

    fun saveBooleanToSharedPreferences(attribute: String, value: Boolean) {
        val settings =
            ImpactApplication.instance.applicationContext.getSharedPreferences(
                PREFS_NAME.PREFS_NAME,
                Context.MODE_PRIVATE
            )
        val editor = settings.edit()
        editor.putBoolean(attribute, value)
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply()
    }

    fun removeFromSharedPrefrences(key: String) {
        val settings =
            ImpactApplication.instance.applicationContext.getSharedPreferences(
                PREFS_NAME.PREFS_NAME,
                Context.MODE_PRIVATE
            )
        val editor = settings.edit()
        editor.remove(key).apply()
    }
}
