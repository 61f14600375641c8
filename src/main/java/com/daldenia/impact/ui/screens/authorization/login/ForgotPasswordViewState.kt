/*
 * Sits between the presenter and the attached views. Each method wraps its call in a command and
 * lets the command's strategy update the saved queue. If no view is attached it returns early;
 * otherwise it calls every attached view and lets the strategy run again. Saved commands are
 * replayed to views that attach later, so the strategy decides whether a call made while no view
 * is attached is lost.
 */
package com.daldenia.impact.ui.screens.authorization.login

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `ForgotPasswordView$$State` : MvpViewState<ForgotPasswordView>(), ForgotPasswordView {
    override fun popFragment() {
        val viewCommand = PopFragmentCommand()
        viewCommands.beforeApply(viewCommand)

        // SkipStrategy saves nothing, so a popFragment called while no view is attached is lost.
        if (hasNotView()) return

        views.forEach { it.popFragment() }

        viewCommands.afterApply(viewCommand)
    }

    override fun showNextScreen() {
        val viewCommand = ShowNextScreenCommand()
        viewCommands.beforeApply(viewCommand)

        if (hasNotView()) return

        views.forEach { it.showNextScreen() }

        viewCommands.afterApply(viewCommand)
    }

    override fun showProgress() {
        val viewCommand = ShowProgressCommand()
        viewCommands.beforeApply(viewCommand)

        if (hasNotView()) return

        views.forEach { it.showProgress() }

        viewCommands.afterApply(viewCommand)
    }

    override fun hideProgress() {
        val viewCommand = HideProgressCommand()
        viewCommands.beforeApply(viewCommand)

        if (hasNotView()) return

        views.forEach { it.hideProgress() }

        viewCommands.afterApply(viewCommand)
    }

    override fun showError(error: String) {
        val viewCommand = ShowErrorCommand(error)
        viewCommands.beforeApply(viewCommand)

        if (hasNotView()) return

        views.forEach { it.showError(error) }

        viewCommands.afterApply(viewCommand)
    }

    override fun showError(resId: Int) {
        val viewCommand = ShowError1Command(resId)
        viewCommands.beforeApply(viewCommand)

        if (hasNotView()) return

        views.forEach { it.showError(resId) }

        viewCommands.afterApply(viewCommand)
    }

    inner class PopFragmentCommand : ViewCommand<ForgotPasswordView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: ForgotPasswordView) {
            view.popFragment()
        }
    }

    inner class ShowNextScreenCommand : ViewCommand<ForgotPasswordView>("showNextScreen", SkipStrategy::class.java) {
        override fun apply(view: ForgotPasswordView) {
            view.showNextScreen()
        }
    }

    /**
     * AddToEndSingleStrategy drops any earlier command of this class and appends the new one, so a
     * view attached later replays only the latest showProgress.
     */
    inner class ShowProgressCommand : ViewCommand<ForgotPasswordView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ForgotPasswordView) {
            view.showProgress()
        }
    }

    /**
     * This is a separate class from ShowProgressCommand, so both can stay queued. Their order
     * tells a returning view whether progress ends up shown or hidden: after show then hide, the
     * queue is [show, hide].
     */
    inner class HideProgressCommand : ViewCommand<ForgotPasswordView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ForgotPasswordView) {
            view.hideProgress()
        }
    }

    /**
     * Skipped like the navigation commands, so an error raised while no view is attached, such as
     * a failed reset, is never shown.
     */
    inner class ShowErrorCommand(val error: String) : ViewCommand<ForgotPasswordView>("showError", SkipStrategy::class.java) {
        override fun apply(view: ForgotPasswordView) {
            view.showError(error)
        }
    }

    /**
     * A separate class for the resource id overload; it shares the showError tag with
     * ShowErrorCommand.
     */
    inner class ShowError1Command(val resId: Int) : ViewCommand<ForgotPasswordView>("showError", SkipStrategy::class.java) {
        override fun apply(view: ForgotPasswordView) {
            view.showError(resId)
        }
    }
}
