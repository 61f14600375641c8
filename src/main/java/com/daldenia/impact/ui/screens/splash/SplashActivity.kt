package com.daldenia.impact.ui.screens.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldenia.impact.helper.Shared
import com.daldenia.impact.ui.screens.authorization.activity.AuthActivity
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.tutorial.TutorialActivity
import com.google.firebase.auth.FirebaseAuth

/**
 * Launcher. Sends a signed-in user to the main screen and anyone else to the auth screens,
 * passing on "showlogout" (set when another device signed this one out). On the first run the
 * tutorial is opened on top, so closing it reveals that screen.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val next = if (FirebaseAuth.getInstance().currentUser != null) {
            MainActivity.newIntent(this)
        } else {
            Intent(this, AuthActivity::class.java)
                .putExtra("showlogout", intent.getBooleanExtra("showlogout", false))
        }

        if (!Shared.getBooleanFromSharedPreferences(Shared.PREFS_NAME.TUTORIAL_ARG)) {
            Shared.saveBooleanToSharedPreferences(Shared.PREFS_NAME.TUTORIAL_ARG, true)
            startActivities(arrayOf(next, Intent(this, TutorialActivity::class.java)))
        } else {
            startActivity(next)
        }
        finish()
    }
}
