/*
 * Hosts the authorization screens in R.id.content. Each show method passes a lazily created
 * fragment and a fixed tag to replaceFragment. The first call creates the fragment, and later
 * calls in the same activity reuse that instance. On a fresh start onCreate shows the welcome
 * screen, and a "showlogout" intent extra makes it open a dialog.
 */
package com.daldenia.impact.ui.screens.authorization.activity

import android.os.Bundle
import android.view.WindowManager
import com.daldenia.impact.R
import com.daldenia.impact.replaceFragment
import com.daldenia.impact.ui.base.BaseActivity
import com.daldenia.impact.ui.screens.authorization.login.ForgotPasswordFragment
import com.daldenia.impact.ui.screens.authorization.login.LogInFragment
import com.daldenia.impact.ui.screens.authorization.profile.NewProfileFragment
import com.daldenia.impact.ui.screens.authorization.signup.email.SignUpEmailFragment
import com.daldenia.impact.ui.screens.authorization.signup.phone.SignUpMobileFragment
import com.daldenia.impact.ui.screens.authorization.welcome.WelcomeFragment
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils

class AuthActivity: BaseActivity() , AuthFragmentController {
    override fun getLayoutId(): Int {
        return R.layout.activity_container
    }

    /**
     * by lazy builds each fragment through its newInstance on first access only, so a screen that
     * is never shown is never created.
     */
    private val welcomeFragment: WelcomeFragment by lazy { WelcomeFragment.newInstance() }
    private val profileFragment: NewProfileFragment by lazy { NewProfileFragment.newInstance() }
    private val loginFragment: LogInFragment by lazy { LogInFragment.newInstance() }
    private val forgotPasswordFragment: ForgotPasswordFragment by lazy { ForgotPasswordFragment.newInstance() }
    private val signupEmailFragment: SignUpEmailFragment by lazy { SignUpEmailFragment.newInstance() }
    private val signupMobileFragment: SignUpMobileFragment by lazy { SignUpMobileFragment.newInstance() }




    override fun showForgotPasswordFragment() {
        replaceFragment(this, forgotPasswordFragment, R.id.content, "FORGOT_PASSWORD_FRAGMENT")
    }

    override fun showProfileFragment() {
        replaceFragment(this, profileFragment, R.id.content, "CREATE_PROFILE_FRAGMENT")
    }

    override fun showWelcomeFragment() {
        replaceFragment(this, welcomeFragment, R.id.content, "WELCOME_FRAGMENT")
    }

    override fun showLoginFragment() {
        replaceFragment(this, loginFragment, R.id.content, "LOG_IN_FRAGMENT")
    }

    override fun showSignUpEmailFragment() {
        replaceFragment(this, signupEmailFragment, R.id.content, "SIGN_UP_EMAIL_FRAGMENT")
    }

    override fun showSignUpPhoneFragment() {
        replaceFragment(this, signupMobileFragment, R.id.content, "SIGN_UP_MOBILE_FRAGMENT")
    }

    /**
     * Runs the same path as the system back button, so an attached BaseFragment can consume it
     * before the back stack is popped or the activity finishes.
     */
    override fun popFragment() {
        onBackPressed()
    }

    var showlogout = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the earlier fragments, so the welcome
        // screen is added only on a fresh start.
        if (savedInstanceState == null) {
            showWelcomeFragment()
        }


        // The window resizes around the keyboard, and the keyboard starts hidden when the screen
        // opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // A missing extra yields false; any exception while reading it is printed and also leaves
        // false.
        try {
            showlogout = intent.getBooleanExtra("showlogout", false)

        } catch (e: Exception) {
            e.printStackTrace()
            showlogout = false
        }

        // Only when the extra is true, the dialog is opened with the key "NEWUSERCONNECTED" and
        // this activity as its context.
        if (showlogout)
        {
            AlertDialogUtils().displayDialog("NEWUSERCONNECTED", null, this, null, null)

        }

    }




}
