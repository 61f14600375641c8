package com.daldenia.impact.ui.screens.main.myprofile

/**
 * The worker PrivateFragment.logout starts before removing this device's token. Like the worker
 * MainActivity starts on its own sign-out path, it has nothing to run.
 */
object LogoutRunnable : Runnable {
    override fun run() {
    }
}
