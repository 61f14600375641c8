/*
 * Relays NewProfileView calls from the presenter to attached views through Moxy's command queue,
 * in the same order in each method: build a command, let beforeApply record it per its strategy,
 * stop if no view is attached, forward it to every view, then call afterApply. Avatar, user,
 * edit-field, username-image and progress commands use AddToEndSingleStrategy, so the queue keeps
 * the latest command of each class and replays it when a view attaches again. Error, pop,
 * next-screen and main-activity commands use SkipStrategy and reach only the views attached at
 * call time.
 */
package com.daldenia.impact.ui.screens.authorization.profile

import android.net.Uri
import com.daldenia.impact.model.User
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `NewProfileView$$State` : MvpViewState<NewProfileView>(), NewProfileView {

    /**
     * The two showError overloads share the "showError" tag but have separate command classes,
     * each holding its own argument.
     */
    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)
        // Returning here after beforeApply leaves a retained command in the queue for replay on
        // attach, while a skipped command is dropped without any view seeing it.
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

    /**
     * showMainActivity uses SkipStrategy, so navigation to the main activity fires once for the
     * attached views and is not repeated when a view attaches again.
     */
    override fun showMainActivity() {
        val command = ShowMainActivityCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showMainActivity()
        viewCommands.afterApply(command)
    }

    /**
     * Only the latest avatar Uri is kept: a second setAvatar call replaces the earlier
     * SetAvatarCommand in the queue, so a reattached view shows just the newest image.
     */
    override fun setAvatar(data: Uri) {
        val command = SetAvatarCommand(data)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.setAvatar(data)
        viewCommands.afterApply(command)
    }

    override fun clearEditFields() {
        val command = ClearEditFieldsCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.clearEditFields()
        viewCommands.afterApply(command)
    }

    /**
     * Hide and show of the unique-username image are different classes, so both can sit in the
     * queue and their relative order decides the replay. For example, show then hide leaves the
     * queue as show, hide, and the image ends hidden.
     */
    override fun hideUniqueUsernameImage() {
        val command = HideUniqueUsernameImageCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.hideUniqueUsernameImage()
        viewCommands.afterApply(command)
    }

    override fun showUniqueUsernameImage() {
        val command = ShowUniqueUsernameImageCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.showUniqueUsernameImage()
        viewCommands.afterApply(command)
    }

    /**
     * SetUserCommand holds the User object until a newer setUser call replaces it, and replay
     * passes that same reference to the view.
     */
    override fun setUser(user: User) {
        val command = SetUserCommand(user)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (v in views) v.setUser(user)
        viewCommands.afterApply(command)
    }

    inner class PopFragmentCommand : ViewCommand<NewProfileView>("popFragment", SkipStrategy::class.java) {

        /**
         * apply runs when the queue replays a command into a view; the !! makes a null view throw.
         */
        override fun apply(view: NewProfileView?) {
            view!!.popFragment()
        }

    }

    inner class ShowNextScreenCommand : ViewCommand<NewProfileView>("showNextScreen", SkipStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.showNextScreen()
        }

    }

    inner class ShowProgressCommand : ViewCommand<NewProfileView>("showProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.showProgress()
        }

    }

    inner class HideProgressCommand : ViewCommand<NewProfileView>("hideProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.hideProgress()
        }

    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<NewProfileView>("showError", SkipStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.showError(error)
        }
    }

    inner class ShowError1Command(val resId: Int) : ViewCommand<NewProfileView>("showError", SkipStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.showError(resId)
        }
    }

    inner class ShowMainActivityCommand : ViewCommand<NewProfileView>("showMainActivity", SkipStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.showMainActivity()
        }

    }

    inner class SetAvatarCommand(val data: Uri) : ViewCommand<NewProfileView>("setAvatar", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.setAvatar(data)
        }

    }

    /**
     * ClearEditFieldsCommand is retained too, so a reattached view has its edit fields cleared
     * again on replay, in queue order relative to setUser.
     */
    inner class ClearEditFieldsCommand : ViewCommand<NewProfileView>("clearEditFields", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.clearEditFields()
        }

    }

    inner class HideUniqueUsernameImageCommand : ViewCommand<NewProfileView>("hideUniqueUsernameImage", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.hideUniqueUsernameImage()
        }

    }

    inner class ShowUniqueUsernameImageCommand : ViewCommand<NewProfileView>("showUniqueUsernameImage", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.showUniqueUsernameImage()
        }

    }

    inner class SetUserCommand(val user: User) : ViewCommand<NewProfileView>("setUser", AddToEndSingleStrategy::class.java) {

        override fun apply(view: NewProfileView?) {
            view!!.setUser(user)
        }

    }
}
