/*
 * Sits between the caller and any attached SendTweetView. Each interface method wraps its
 * arguments in a command, lets Moxy's command queue apply that command's strategy, forwards the
 * call to every attached view, and then signals completion. Commands the strategy keeps are
 * replayed to a view when it attaches, so the queue is the shared state that carries screen state
 * across view re-creation. The strategy on each command class matches the annotation on the same
 * method in SendTweetView, so the two must change together.
 */
package com.daldenia.impact.ui.screens.main.sendtweet

import com.daldenia.impact.model.User
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

// Name is fixed by Moxy, which resolves the view state class by it.
class `SendTweetView$$State` : MvpViewState<SendTweetView>(), SendTweetView {
    /**
     * Every method below follows this pattern. beforeApply runs the strategy first, even with no
     * view attached. With AddToEndSingleStrategy an earlier count command is dropped, so calls
     * with "10" then "8" while detached leave only "8" to replay.
     */
    override fun setCountFreeSymbols(count: String) {
        val command = SetCountFreeSymbolsCommand(count)
        viewCommands.beforeApply(command)

        // Returning here skips afterApply. For skip-strategy commands this means the call is
        // simply lost, while a command the strategy queued waits for the next view.
        if (hasNotView()) {
            return
        }

        // Attached views get the call directly rather than through the command's apply.
        for (view in views) {
            view.setCountFreeSymbols(count)
        }

        // afterApply lets the strategy clean up after delivery; under AddToEndSingleStrategy the
        // command stays queued.
        viewCommands.afterApply(command)
    }

    /**
     * Skip strategy: with no view attached the pop never happens and is not replayed, so a
     * re-created view does not pop again.
     */
    override fun popFragment() {
        val command = PopFragmentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.popFragment()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Only the most recent user stays in the queue, and it is replayed to each newly attached
     * view.
     */
    override fun setUser(user: User) {
        val command = SetUserCommand(user)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.setUser(user)
        }

        viewCommands.afterApply(command)
    }

    /**
     * This is kept in the queue alongside the user and count commands, so a newly attached view
     * also clears its fields, in queue order.
     */
    override fun clearEnterFields() {
        val command = ClearEnterFieldsCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.clearEnterFields()
        }

        viewCommands.afterApply(command)
    }

    override fun vibratePhone() {
        val command = VibratePhoneCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.vibratePhone()
        }

        viewCommands.afterApply(command)
    }

    /**
     * The command holds the same list object it was given, and a later call replaces the earlier
     * command in the queue.
     */
    override fun setListGroupAndUsers(list: List<Any>) {
        val command = SetListGroupAndUsersCommand(list)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.setListGroupAndUsers(list)
        }

        viewCommands.afterApply(command)
    }

    override fun changeUsersType(groupId: String) {
        val command = ChangeUsersTypeCommand(groupId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.changeUsersType(groupId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * This reaches only views attached right now and, like changeUsersType, is not stored.
     */
    override fun changeUserType(userId: String) {
        val command = ChangeUserTypeCommand(userId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.changeUserType(userId)
        }

        viewCommands.afterApply(command)
    }

    override fun unPickAllUsers() {
        val command = UnPickAllUsersCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.unPickAllUsers()
        }

        viewCommands.afterApply(command)
    }

    /**
     * startAnimation and stopAnimation use the skip strategy, unlike showAnimation, so a view
     * attached later sees neither.
     */
    override fun startAnimation() {
        val command = StartAnimationCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.startAnimation()
        }

        viewCommands.afterApply(command)
    }

    override fun stopAnimation() {
        val command = StopAnimationCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.stopAnimation()
        }

        viewCommands.afterApply(command)
    }

    override fun playMusic() {
        val command = PlayMusicCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.playMusic()
        }

        viewCommands.afterApply(command)
    }

    /**
     * With no view attached, neither the toast nor the close happens.
     */
    override fun displayToastAndClose() {
        val command = DisplayToastAndCloseCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.displayToastAndClose()
        }

        viewCommands.afterApply(command)
    }

    /**
     * This is the only OneExecutionStateStrategy command. With no view it stays queued because
     * afterApply is skipped, then runs once on the next attach and is removed. With a view
     * present, afterApply removes it at once.
     */
    override fun showAnimation() {
        val command = ShowAnimationCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showAnimation()
        }

        viewCommands.afterApply(command)
    }

    /**
     * ShowProgressCommand and HideProgressCommand are separate kinds, so show then hide leaves
     * both queued. Calling show again moves show to the end, so a new view replays hide and then
     * show and ends up showing progress.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showProgress()
        }

        viewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.hideProgress()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Both showError overloads use the skip strategy and share the tag "showError"; an error
     * raised while no view is attached is never shown.
     */
    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showError(error)
        }

        viewCommands.afterApply(command)
    }

    /**
     * This overload takes a resource id and is wrapped in ShowError1Command, so each overload has
     * its own command class.
     */
    override fun showError(resId: Int) {
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showError(resId)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowError1Command(val resId: Int) : ViewCommand<SendTweetView>("showError", SkipStrategy::class.java) {
        /**
         * Replay calls apply; view!! throws NullPointerException if it is handed null, as in every
         * command here.
         */
        override fun apply(view: SendTweetView?) {
            view!!.showError(resId)
        }
    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<SendTweetView>("showError", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.showError(error)
        }
    }

    inner class HideProgressCommand : ViewCommand<SendTweetView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<SendTweetView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.showProgress()
        }
    }

    inner class ShowAnimationCommand : ViewCommand<SendTweetView>("showAnimation", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.showAnimation()
        }
    }

    inner class DisplayToastAndCloseCommand : ViewCommand<SendTweetView>("displayToastAndClose", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.displayToastAndClose()
        }
    }

    inner class PlayMusicCommand : ViewCommand<SendTweetView>("playMusic", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.playMusic()
        }
    }

    inner class StopAnimationCommand : ViewCommand<SendTweetView>("stopAnimation", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.stopAnimation()
        }
    }

    inner class StartAnimationCommand : ViewCommand<SendTweetView>("startAnimation", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.startAnimation()
        }
    }

    inner class UnPickAllUsersCommand : ViewCommand<SendTweetView>("unPickAllUsers", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.unPickAllUsers()
        }
    }

    inner class ChangeUserTypeCommand(val userId: String) : ViewCommand<SendTweetView>("changeUserType", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.changeUserType(userId)
        }
    }

    /**
     * Not kept for replay: each call toggles a group, so a reattached view would flip it again.
     */
    inner class ChangeUsersTypeCommand(val groupId: String) : ViewCommand<SendTweetView>("changeUsersType", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.changeUsersType(groupId)
        }
    }

    inner class SetListGroupAndUsersCommand(val list: List<Any>) : ViewCommand<SendTweetView>("setListGroupAndUsers", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.setListGroupAndUsers(list)
        }
    }

    inner class VibratePhoneCommand : ViewCommand<SendTweetView>("vibratePhone", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.vibratePhone()
        }
    }

    inner class ClearEnterFieldsCommand : ViewCommand<SendTweetView>("clearEnterFields", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.clearEnterFields()
        }
    }

    inner class SetUserCommand(val user: User) : ViewCommand<SendTweetView>("setUser", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.setUser(user)
        }
    }

    inner class PopFragmentCommand : ViewCommand<SendTweetView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: SendTweetView?) {
            view!!.popFragment()
        }
    }

    /**
     * Replay passes the count captured at call time, so a new view shows the last count sent.
     */
    inner class SetCountFreeSymbolsCommand(val count: String) : ViewCommand<SendTweetView>("setCountFreeSymbols", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SendTweetView?){
            view!!.setCountFreeSymbols(count)
        }
    }
}
