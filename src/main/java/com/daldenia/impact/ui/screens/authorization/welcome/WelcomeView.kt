/*
 * Lists the welcome screen commands; the interface-wide SkipStrategy means none of them is stored
 * for replay to a later view.
 */
package com.daldenia.impact.ui.screens.authorization.welcome

import moxy.MvpView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(SkipStrategy::class)
interface WelcomeView : MvpView {
    fun showLoginFragment()
    fun showSignUpEmailFragment()
    fun showDialogTooManySignUp()
}
