/*
 * Login screen view adding two sign-up navigation calls under SkipStrategy, so they reach only an
 * attached view and are never replayed.
 */
package com.daldenia.impact.ui.screens.authorization.login

import com.daldenia.impact.ui.screens.authorization.base.BaseAuthView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface LoginView : BaseAuthView {

    @StateStrategyType(SkipStrategy::class)
    fun showSignUpMobileFragment()

    @StateStrategyType(SkipStrategy::class)
    fun showSignUpProfileFragment()

}
