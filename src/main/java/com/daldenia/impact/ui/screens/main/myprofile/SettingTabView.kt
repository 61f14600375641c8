/*
 * Settings tab contract with a single save action marked with Moxy's SkipStrategy.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface SettingTabView {
    @StateStrategyType(SkipStrategy::class)
    fun save()
}
