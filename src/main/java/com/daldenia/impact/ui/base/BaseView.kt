/*
 * View contract for screens: the last call of each command is kept and replayed on reattach, but
 * showError reaches only views attached at that moment.
 */
package com.daldenia.impact.ui.base

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface BaseView : MvpView {
    fun showProgress()

    fun hideProgress()

    @StateStrategyType(value = SkipStrategy::class)
    fun showError(error: String)

    @StateStrategyType(value = SkipStrategy::class)
    fun showError(resId: Int)
}
