/*
 * Navigation calls an authorization host must provide, one per screen, plus popFragment from
 * BaseFragmentController.
 */
package com.daldenia.impact.ui.screens.authorization.activity

import com.daldenia.impact.ui.base.BaseFragmentController

interface AuthFragmentController: BaseFragmentController {
    fun showWelcomeFragment()
    fun showProfileFragment()
    fun showLoginFragment()
    fun showForgotPasswordFragment()
    fun showSignUpEmailFragment()
    fun showSignUpPhoneFragment()
}
