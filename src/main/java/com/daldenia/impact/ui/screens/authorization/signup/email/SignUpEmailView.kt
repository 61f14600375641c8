/*
 * Sign-up view that adds nothing to BaseAuthView; its commands default to SkipStrategy, so they
 * are not kept for replay.
 */
package com.daldenia.impact.ui.screens.authorization.signup.email

import com.daldenia.impact.ui.screens.authorization.base.BaseAuthView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(SkipStrategy::class)
interface SignUpEmailView : BaseAuthView {
}
