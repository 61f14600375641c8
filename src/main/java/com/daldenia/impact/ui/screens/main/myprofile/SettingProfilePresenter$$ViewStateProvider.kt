/*
 * Gives Moxy the view state for SettingProfilePresenter: each getViewState call builds a new
 * SettingProfileView$$State.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SettingProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SettingProfileView$$State`()
    }
}
