/*
 * Moxy view-state proxy for SettingProfileView. The presenter calls it, and it records each call
 * as a command, forwards the call to every attached view, then lets the command's strategy decide
 * what stays for replay. AddToEndSingleStrategy keeps only the newest command of its kind, so
 * showProgress and hideProgress each replace their own earlier copies. SkipStrategy stores
 * nothing, so popFragment, showNextScreen and both showError overloads reach only the views that
 * are attached at call time.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `SettingProfileView$$State` : MvpViewState<SettingProfileView>(), SettingProfileView {
    override fun popFragment() {
        val command = PopFragmentCommand()
        // beforeApply runs before the view check, so the strategy records the command even when no
        // view is attached, and a view that attaches later can get it by replay.
        viewCommands.beforeApply(command)
        // With no attached views the method returns here, so afterApply is not called for this
        // command.
        if (hasNotView()) return
        for (view in views) {
            view.popFragment()
        }
        viewCommands.afterApply(command)
    }

    override fun showNextScreen() {
        val command = ShowNextScreenCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showNextScreen()
        }
        viewCommands.afterApply(command)
    }

    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showProgress()
        }
        viewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.hideProgress()
        }
        viewCommands.afterApply(command)
    }

    override fun showError(message: String) {
        val command = ShowErrorCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(message)
        }
        viewCommands.afterApply(command)
    }

    override fun showError(resId: Int) {
        // The resource-id overload has its own command class, ShowError1Command, but it shares the
        // showError tag with the message overload.
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(resId)
        }
        viewCommands.afterApply(command)
    }

    /* ::showError(resId)::Command **/

    inner class ShowError1Command(val resId: Int) : ViewCommand<SettingProfileView>("showError", SkipStrategy::class.java) {
        override fun apply(view: SettingProfileView) {
            view.showError(resId)
        }
    }

    /* ::showError(message)::Command **/

    inner class ShowErrorCommand(val error: String) :
        ViewCommand<SettingProfileView>("showError", SkipStrategy::class.java) {
        override fun apply(view: SettingProfileView) {
            view.showError(error)
        }
    }

    /* ::hideProgress()::Command **/

    inner class HideProgressCommand :
        ViewCommand<SettingProfileView>("hideProgress", AddToEndSingleStrategy::class.java) {
        /**
         * apply is how a stored command is replayed onto a view that attaches later. For this
         * AddToEndSingle command, that is how a re-attached view learns that progress is hidden.
         */
        override fun apply(view: SettingProfileView) {
            view.hideProgress()
        }
    }

    /* ::showProgress()::Command **/

    inner class ShowProgressCommand :
        ViewCommand<SettingProfileView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingProfileView) {
            view.showProgress()
        }
    }

    /* ::showNextScreen()::Command **/

    inner class ShowNextScreenCommand :
        ViewCommand<SettingProfileView>("showNextScreen", SkipStrategy::class.java) {
        override fun apply(view: SettingProfileView) {
            view.showNextScreen()
        }
    }

    /* ::popFragment()::Command **/

    inner class PopFragmentCommand :
        ViewCommand<SettingProfileView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: SettingProfileView) {
            view.popFragment()
        }
    }
}
