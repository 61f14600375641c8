/*
 * Profile settings view contract that takes all its members from BaseAuthView and sets
 * AddToEndSingleStrategy as its default command strategy.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.daldenia.impact.ui.screens.authorization.base.BaseAuthView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface SettingProfileView : BaseAuthView {
}
