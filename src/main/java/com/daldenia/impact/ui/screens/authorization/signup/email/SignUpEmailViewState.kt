/*
 * Moxy view state for SignUpEmailView. Each view method wraps its call in a command and passes it
 * to the command queue's beforeApply, where the command's strategy decides whether to keep it. The
 * call then goes to every attached view, and afterApply runs last. With no view attached, the
 * method returns after beforeApply, so only commands the strategy kept are replayed on attach. The
 * progress commands use AddToEndSingleStrategy, while error, navigation and pop commands use
 * SkipStrategy.
 */
package com.daldenia.impact.ui.screens.authorization.signup.email

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `SignUpEmailView$$State` : MvpViewState<SignUpEmailView>(), SignUpEmailView {

    override fun popFragment() {
        val command = PopFragmentCommand()
        viewCommands.beforeApply(command)

        // Returning here skips afterApply; the queue already holds or drops the command by its
        // strategy, and that decides what a later view receives.
        if (hasNotView()) return

        views.forEach {
            it.popFragment()
        }

        viewCommands.afterApply(command)
    }

    override fun showNextScreen() {
        val command = ShowNextScreenCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showNextScreen()
        }

        viewCommands.afterApply(command)
    }

    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showProgress()
        }

        viewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideProgress()
        }

        viewCommands.afterApply(command)
    }

    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(error)
        }

        viewCommands.afterApply(command)
    }

    override fun showError(resId: Int) {
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The Int overload needs its own command class. It shares the "showError" tag with
     * ShowErrorCommand but is still dropped when no view is attached.
     */
    inner class ShowError1Command(val resId: Int) :
        ViewCommand<SignUpEmailView>("showError", SkipStrategy::class.java) {

        override fun apply(view: SignUpEmailView) {
            view.showError(resId)
        }
    }

    inner class ShowErrorCommand(val error: String) :
        ViewCommand<SignUpEmailView>("showError", SkipStrategy::class.java) {

        override fun apply(view: SignUpEmailView) {
            view.showError(error)
        }
    }

    /**
     * AddToEndSingleStrategy keeps only the latest command of this class. A queued show and hide
     * therefore both remain and replay in order, so the last one decides whether a reattached view
     * shows progress.
     */
    inner class HideProgressCommand :
        ViewCommand<SignUpEmailView>("hideProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SignUpEmailView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand :
        ViewCommand<SignUpEmailView>("showProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SignUpEmailView) {
            view.showProgress()
        }
    }

    /**
     * Skipped when no view is attached, so a view that attaches after signup finishes is not sent
     * to the next screen.
     */
    inner class ShowNextScreenCommand :
        ViewCommand<SignUpEmailView>("showNextScreen", SkipStrategy::class.java) {

        override fun apply(view: SignUpEmailView) {
            view.showNextScreen()
        }
    }

    inner class PopFragmentCommand :
        ViewCommand<SignUpEmailView>("popFragment", SkipStrategy::class.java) {

        override fun apply(view: SignUpEmailView) {
            view.popFragment()
        }
    }

}
