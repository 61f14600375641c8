/*
 * Declares the phone sign-up view contract: the shared auth view methods plus clearEditFields,
 * whose latest call is kept for replay.
 */
package com.daldenia.impact.ui.screens.authorization.signup.phone

import com.daldenia.impact.ui.screens.authorization.base.BaseAuthView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

interface SignUpMobileView : BaseAuthView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun clearEditFields()
}
