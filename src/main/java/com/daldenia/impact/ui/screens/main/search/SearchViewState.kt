/*
 * Wraps each SearchView call in a Moxy command, queues it by its strategy, then forwards it to
 * every attached view. Queued commands outlive the absence of a view and are replayed when one
 * attaches, so a recreated screen gets its last list, loader and update calls back. AddToEndSingle
 * commands keep only the newest instance of their class, moved to the queue end; Skip commands are
 * never queued. Every method runs the same order: queue, return if no view, forward, then
 * afterApply.
 */
package com.daldenia.impact.ui.screens.main.search

import com.daldenia.impact.model.User
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

// Moxy resolves the view state by the "<View>$$State" class name
class `SearchView$$State` : MvpViewState<SearchView>(), SearchView {

    override fun clearSearchViewAndDropSearch() {
        val command = ClearSearchViewAndDropSearchCommand()
        // Queuing comes before the view check, so the command is kept for replay even while no
        // screen is attached.
        viewCommands.beforeApply(command)

        // With no attached view nothing is forwarded and afterApply is skipped; the queued command
        // waits for the next attach.
        if (hasNotView()) return

        for (view in views) {
            view.clearSearchViewAndDropSearch()
        }

        viewCommands.afterApply(command)
    }

    override fun setUsers(users: List<User>) {
        // The command holds this same list object, and a replay hands that object to the view
        // again.
        val command = SetUsersCommand(users)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.setUsers(users)
        }

        viewCommands.afterApply(command)
    }

    override fun popFragment() {
        val command = PopFragmentCommand()
        // Under SkipStrategy the command is not queued, so a pop requested with no view attached
        // is dropped rather than replayed.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.popFragment()
        }

        viewCommands.afterApply(command)
    }

    override fun dropSearchList() {
        val command = DropSearchListCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.dropSearchList()
        }

        viewCommands.afterApply(command)
    }

    override fun loaderIn() {
        val command = LoaderInCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.loaderIn()
        }

        viewCommands.afterApply(command)
    }

    override fun loaderOut() {
        // LoaderIn and LoaderOut are separate classes, so both can sit in the queue; each call
        // moves its own command to the end, e.g. loaderIn then loaderOut replays in that order and
        // finishes on loaderOut.
        val command = LoaderOutCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.loaderOut()
        }

        viewCommands.afterApply(command)
    }

    override fun addUsers(users: List<User>) {
        // A later addUsers replaces the queued AddUsersCommand, so a replay delivers only the
        // newest batch, at its place relative to SetUsersCommand.
        val command = AddUsersCommand(users)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.addUsers(users)
        }

        viewCommands.afterApply(command)
    }

    override fun updateCommonUser(userId: String) {
        // Only the latest userId per command class is kept, e.g. updateCommonUser("a") then
        // updateCommonUser("b") replays just "b".
        val command = UpdateCommonUserCommand(userId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.updateCommonUser(userId)
        }

        viewCommands.afterApply(command)
    }

    override fun updateFollowUser(userId: String) {
        val command = UpdateFollowUserCommand(userId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.updateFollowUser(userId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * showProgress, hideProgress and both showError overloads come from BaseView and follow the
     * same queue-then-forward order.
     */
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
        // The Int overload has its own command class, ShowError1Command, sharing the showError tag
        // with the String one.
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showError(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Both error commands use SkipStrategy, so an error raised with no attached view is never
     * shown later.
     */
    inner class ShowError1Command(val resId: Int) : ViewCommand<SearchView>("showError", SkipStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showError(resId)
        }
    }

    inner class ShowErrorCommand(val error: String) : ViewCommand<SearchView>("showError", SkipStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showError(error)
        }
    }

    /**
     * As with the loader pair, hide and show progress are distinct classes, so the newest of each
     * stays queued in call order.
     */
    inner class HideProgressCommand : ViewCommand<SearchView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<SearchView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showProgress()
        }
    }

    /**
     * userId is captured when the command is built and reused on every replay.
     */
    inner class UpdateFollowUserCommand(val userId: String) :ViewCommand<SearchView> ("updateFollowUser", AddToEndSingleStrategy::class.java){
        override fun apply(view: SearchView) {
            view.updateFollowUser(userId)
        }
    }

    inner class UpdateCommonUserCommand(val userId: String) :ViewCommand<SearchView> ("updateCommonUser", AddToEndSingleStrategy::class.java){
        override fun apply(view: SearchView) {
            view.updateCommonUser(userId)
        }
    }

    inner class AddUsersCommand(val users: List<User>) : ViewCommand<SearchView>("addUsers", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.addUsers(users)
        }
    }

    inner class LoaderOutCommand : ViewCommand<SearchView>("loaderOut", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.loaderOut()
        }
    }

    inner class LoaderInCommand : ViewCommand<SearchView>("loaderIn", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.loaderIn()
        }
    }

    inner class DropSearchListCommand : ViewCommand<SearchView>("dropSearchList", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.dropSearchList()
        }
    }

    inner class PopFragmentCommand : ViewCommand<SearchView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.popFragment()
        }
    }

    inner class SetUsersCommand(val users: List<User>) : ViewCommand<SearchView>("setUsers", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.setUsers(users)
        }
    }

    inner class ClearSearchViewAndDropSearchCommand : ViewCommand<SearchView>("clearSearchViewAndDropSearch", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.clearSearchViewAndDropSearch()
        }
    }
}
