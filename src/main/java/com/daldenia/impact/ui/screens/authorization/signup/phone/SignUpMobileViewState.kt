/*
 * Records and forwards phone sign-up view commands for Moxy. Each override wraps its call in a
 * ViewCommand and lets the command queue apply that command's strategy through beforeApply. It
 * then calls every attached view and finishes with afterApply. When no view is attached, the
 * method returns right after beforeApply, so only the queue decides whether the command reaches a
 * view later. The inner command classes carry the arguments and call the view again in apply when
 * the queue replays them.
 */
package com.daldenia.impact.ui.screens.authorization.signup.phone

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `SignUpMobileView$$State` : MvpViewState<SignUpMobileView>(), SignUpMobileView {

    override fun clearEditFields() {
        val command = ClearEditFieldsCommand()
        // beforeApply runs first so the strategy can queue or drop the command even when no view
        // is attached; under AddToEndSingleStrategy an earlier clearEditFields command is replaced
        // by this one.
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, leaving any queued command to be applied once a view
        // attaches.
        if (hasNotView()) return
        for (view in views) {
            view.clearEditFields()
        }
        viewCommands.afterApply(command)
    }

    override fun popFragment() {
        val command = PopFragmentCommand()
        viewCommands.beforeApply(command)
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

    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(error)
        }
        viewCommands.afterApply(command)
    }

    override fun showError(resId: Int) {
        // Both showError overloads share the tag "showError" and use SkipStrategy, so neither
        // message is kept for a view that attaches later.
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(resId)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowError1Command(val resId: Int) : ViewCommand<SignUpMobileView>(
            "showError",
            SkipStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.showError(resId)
        }
    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<SignUpMobileView>(
            "showError",
            SkipStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.showError(error)
        }
    }

    /**
     * AddToEndSingleStrategy keeps only the latest hideProgress command in the queue; showProgress
     * has its own tag, so it is replaced separately.
     */
    inner class HideProgressCommand : ViewCommand<SignUpMobileView>(
            "hideProgress",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<SignUpMobileView>(
            "showProgress",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.showProgress()
        }
    }

    inner class ShowNextScreenCommand : ViewCommand<SignUpMobileView>(
            "showNextScreen",
            SkipStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.showNextScreen()
        }
    }

    inner class PopFragmentCommand : ViewCommand<SignUpMobileView>(
            "popFragment",
            SkipStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.popFragment()
        }
    }

    inner class ClearEditFieldsCommand : ViewCommand<SignUpMobileView>(
            "clearEditFields",
            AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SignUpMobileView) {
            view.clearEditFields()
        }
    }

}
