/*
 * Relays WelcomeView calls from the presenter to the attached views through Moxy's command queue.
 * Each override builds a SkipStrategy command and passes it to beforeApply. If no view is attached
 * it returns; otherwise it calls every view and then afterApply. Because every command is skipped,
 * a call made while no view is attached is lost, for example a Firestore result that arrives after
 * the fragment detaches.
 */
package com.daldenia.impact.ui.screens.authorization.welcome

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.SkipStrategy

class `WelcomeView$$State` : MvpViewState<WelcomeView>(), WelcomeView {
    override fun showLoginFragment() {
        val command = ShowLoginFragmentCommand()
        viewCommands.beforeApply(command)

        // Returning skips afterApply; under SkipStrategy the command is not queued, so this
        // navigation never reaches a view.
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showLoginFragment()
        }
        viewCommands.afterApply(command)
    }

    override fun showSignUpEmailFragment() {
        val command = ShowSignUpEmailFragmentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showSignUpEmailFragment()
        }
        viewCommands.afterApply(command)
    }

    override fun showDialogTooManySignUp() {
        val command = ShowDialogTooManySignUpCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showDialogTooManySignUp()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Each inner command calls the matching view method again in apply, and its tag matches that
     * method's name.
     */
    inner class ShowDialogTooManySignUpCommand : ViewCommand<WelcomeView>(
        "showDialogTooManySignUp",
        SkipStrategy::class.java
    ){
        override fun apply(view: WelcomeView) {
            view.showDialogTooManySignUp()
        }

    }
    inner class ShowSignUpEmailFragmentCommand : ViewCommand<WelcomeView>(
        "showSignUpEmailFragment",
        SkipStrategy::class.java
    ) {
        override fun apply(view: WelcomeView) {
            view.showSignUpEmailFragment()
        }
    }

    inner class ShowLoginFragmentCommand : ViewCommand<WelcomeView>(
        "showLoginFragment",
        SkipStrategy::class.java
    ) {
        override fun apply(view: WelcomeView) {
            view.showLoginFragment()
        }
    }

}
