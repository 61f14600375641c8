/*
 * Gives Moxy a new StatisticsView$$State each time the presenter's view state is requested.
 */
package com.daldenia.impact.ui.screens.main.statistics

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `StatisticsPresenter$$ViewStateProvider` : ViewStateProvider() {

  override fun getViewState(): MvpViewState<out MvpView> {
    return `StatisticsView$$State`()
  }
}
