/*
 * Sits between the login presenter and any attached LoginView by turning each call into a Moxy
 * ViewCommand, which the command queue records according to its strategy before it is forwarded to
 * every attached view. Commands with AddToEndSingleStrategy (here only the progress pair) stay in
 * the queue and are replayed through apply when a view attaches again. SkipStrategy commands reach
 * only the views attached at call time. Every method follows the same order: build the command,
 * call beforeApply, check for views, forward to each view, then call afterApply.
 */
package com.daldenia.impact.ui.screens.authorization.login

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `LoginView$$State` : MvpViewState<LoginView>(), LoginView {

    /**
     * The two showError overloads share the "showError" tag but use different command classes,
     * ShowErrorCommand and ShowError1Command, so each overload carries its own argument.
     */
    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        // beforeApply runs before the view check, so a command whose strategy keeps it is queued
        // even when no view is attached, and it is replayed on attach.
        viewCommands.beforeApply(command)
        // With no view attached the method returns here and skips afterApply; a SkipStrategy call
        // made at this point is simply lost.
        if (hasNotView()) return
        for (v in views) v.showError(error)
        viewCommands.afterApply(command)
    }

    override fun showError(resId: Int) {
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showError(resId)
        viewCommands.afterApply(command)
    }

    override fun popFragment() {
        val command = PopFragmentCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.popFragment()
        viewCommands.afterApply(command)
    }

    override fun showNextScreen() {
        val command = ShowNextScreenCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showNextScreen()
        viewCommands.afterApply(command)
    }

    /**
     * Show and hide progress are separate command classes, so AddToEndSingleStrategy keeps the
     * latest of each. For example, after showProgress, hideProgress, showProgress the queue holds
     * hide then show, and replay ends with the progress shown.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showProgress()
        viewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.hideProgress()
        viewCommands.afterApply(command)
    }

    override fun showSignUpMobileFragment() {
        val command = ShowSignUpMobileFragmentCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showSignUpMobileFragment()
        viewCommands.afterApply(command)
    }

    override fun showSignUpProfileFragment() {
        val command = ShowSignUpProfileFragmentCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showSignUpProfileFragment()
        viewCommands.afterApply(command)
    }

    inner class PopFragmentCommand : ViewCommand<LoginView>("popFragment", SkipStrategy::class.java) {

        /**
         * apply is reached during replay with the attaching view; it expects a non-null view, and
         * the !! makes a null view throw.
         */
        override fun apply(view: LoginView?) {
            view!!.popFragment()
        }

    }

    inner class ShowNextScreenCommand : ViewCommand<LoginView>("showNextScreen", SkipStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.showNextScreen()
        }

    }

    inner class ShowProgressCommand : ViewCommand<LoginView>("showProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.showProgress()
        }

    }

    inner class HideProgressCommand : ViewCommand<LoginView>("hideProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.hideProgress()
        }

    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<LoginView>("showError", SkipStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.showError(error)
        }
    }

    inner class ShowError1Command(val resId: Int) : ViewCommand<LoginView>("showError", SkipStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.showError(resId)
        }
    }

    inner class ShowSignUpMobileFragmentCommand :
        ViewCommand<LoginView>("showSignUpMobileFragment", SkipStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.showSignUpMobileFragment()
        }

    }

    inner class ShowSignUpProfileFragmentCommand :
        ViewCommand<LoginView>("showSignUpProfileFragment", SkipStrategy::class.java) {

        override fun apply(view: LoginView?) {
            view!!.showSignUpProfileFragment()
        }

    }
}
