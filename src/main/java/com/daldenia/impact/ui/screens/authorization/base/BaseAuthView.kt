/*
 * Navigation commands shared by auth views. With SkipStrategy neither command is saved, so a view
 * attached later never replays them.
 */
package com.daldenia.impact.ui.screens.authorization.base

import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface BaseAuthView : BaseView {
    @StateStrategyType(SkipStrategy::class)
    fun showNextScreen()
    @StateStrategyType(SkipStrategy::class)
    fun popFragment()
}
