/*
 * Moxy view state for MyWorldView. Each view method wraps its arguments in a command object and
 * offers it to the viewCommands queue. It then forwards the call to every attached view and
 * reports delivery back to the queue. The command's strategy decides what the queue keeps. Most
 * commands here use SkipStrategy and are never stored. The group commands use
 * OneExecutionStateStrategy and the progress commands use AddToEndSingleStrategy, so a view that
 * attaches later can have them replayed. The queue and the set of attached views belong to
 * MvpViewState and are shared by every method here.
 */
package com.daldenia.impact.ui.screens.main.myworld

import com.daldenia.impact.model.Group
import com.daldenia.impact.model.User
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

/**
 * The strategy passed to each command mirrors the annotations on MyWorldView: SkipStrategy by
 * default, and OneExecutionStateStrategy for addGroups, removeGroup and updateGroup. Keep the two
 * in step when changing either side.
 */
class `MyWorldView$$State` : MvpViewState<MyWorldView>(), MyWorldView {

    /**
     * Command objects are what the queue stores. apply is the replay path, used instead of the
     * direct forEach call when a view attaches after the command was queued.
     */
    inner class PopFragmentCommand internal constructor() : ViewCommand<MyWorldView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.popFragment()
        }
    }

    override fun popFragment() {
        val command = PopFragmentCommand()
        // Offered to the queue before the view check, so strategies that keep commands can queue
        // it even when no view is attached. Under SkipStrategy this stores nothing.
        viewCommands.beforeApply(command)

        // With no view attached the call ends here without afterApply. A skipped command is lost
        // at this point.
        if (hasNotView())
            return

        views.forEach { it.popFragment() }

        // Runs only after every attached view has handled the call, so a strategy that discards
        // delivered commands can drop it now.
        viewCommands.afterApply(command)
    }

    inner class ShowStatisticsFragmentCommand internal constructor() : ViewCommand<MyWorldView>("showStatisticsFragment", SkipStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.showStatisticsFragment()
        }
    }

    override fun showStatisticsFragment() {
        val command = ShowStatisticsFragmentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.showStatisticsFragment() }

        viewCommands.afterApply(command)
    }

    inner class AddUsersCommand internal constructor(val users: List<User>) : ViewCommand<MyWorldView>(
        "addUsers",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.addUsers(users)
        }
    }

    /**
     * This is a SkipStrategy command, so users passed while no view is attached never reach a
     * view. A view that attaches later only sees users from later calls.
     */
    override fun addUsers(users: List<User>) {
        val command = AddUsersCommand(users)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.addUsers(users) }

        viewCommands.afterApply(command)
    }

    inner class AddToStartUsersCommand internal constructor(val users: List<User>) : ViewCommand<MyWorldView>(
        "addToStartUsers",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.addToStartUsers(users)
        }
    }

    override fun addToStartUsers(users: List<User>) {
        val command = AddToStartUsersCommand(users)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.addToStartUsers(users) }

        viewCommands.afterApply(command)
    }

    inner class SetUsersCommand internal constructor(val users: List<User>) : ViewCommand<MyWorldView>(
        "setUsers",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.setUsers(users)
        }
    }

    override fun setUsers(users: List<User>) {
        val command = SetUsersCommand(users)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.setUsers(users) }

        viewCommands.afterApply(command)
    }

    inner class RemoveUserCommand internal constructor(val userId: String) : ViewCommand<MyWorldView>(
        "removeUser",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.removeUser(userId)
        }
    }

    /**
     * Passes the id through as given. Whether an unknown id does anything is decided by the view.
     */
    override fun removeUser(userId: String) {
        val command = RemoveUserCommand(userId)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.removeUser(userId) }

        viewCommands.afterApply(command)
    }

    /**
     * The command class is declared below this method. Kotlin resolves the inner class regardless
     * of order.
     */
    override fun setLoadingToFalse() {
        val command = SetLoadingToFalseCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.setLoadingToFalse() }

        viewCommands.afterApply(command)
    }

    inner class SetLoadingToFalseCommand internal constructor() : ViewCommand<MyWorldView>("setLoadingToFalse", SkipStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.setLoadingToFalse()
        }
    }

    inner class SetEmptyUsernameCommand internal constructor() : ViewCommand<MyWorldView>("setEmptyUsername", SkipStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.setEmptyUsername()
        }
    }

    override fun setEmptyUsername() {
        val command = SetEmptyUsernameCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.setEmptyUsername() }

        viewCommands.afterApply(command)
    }

    /**
     * Under OneExecutionStateStrategy the command is queued in beforeApply and removed in
     * afterApply. It is delivered once: immediately if a view is attached, otherwise when the next
     * view attaches.
     */
    inner class AddGroupsCommand internal constructor(val list: List<Group>) : ViewCommand<MyWorldView>(
        "addGroups",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.addGroups(list)
        }
    }

    override fun addGroups(list: List<Group>) {
        val command = AddGroupsCommand(list)
        viewCommands.beforeApply(command)

        // If no view is attached, the command stays queued because afterApply is skipped. It is
        // later replayed through AddGroupsCommand.apply.
        if (hasNotView())
            return

        views.forEach { it.addGroups(list) }

        viewCommands.afterApply(command)
    }

    /**
     * Queued the same way as AddGroupsCommand, so pending add and remove commands replay in the
     * order they were issued.
     */
    inner class RemoveGroupCommand internal constructor(val groupId: String) : ViewCommand<MyWorldView>(
        "removeGroup",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.removeGroup(groupId)
        }
    }

    override fun removeGroup(groupId: String) {
        val command = RemoveGroupCommand(groupId)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.removeGroup(groupId) }

        viewCommands.afterApply(command)
    }

    inner class UpdateAllUsersGroupCommand internal constructor(val group: Group) : ViewCommand<MyWorldView>(
        "updateAllUsersGroup",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.updateAllUsersGroup(group)
        }
    }

    override fun updateAllUsersGroup(group: Group) {
        val command = UpdateAllUsersGroupCommand(group)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.updateAllUsersGroup(group) }

        viewCommands.afterApply(command)
    }

    /**
     * The position is forwarded unchecked. Keeping it within the view's list range is up to the
     * caller.
     */
    inner class UpdatePickedGroupCommand internal constructor(val position: Int) : ViewCommand<MyWorldView>(
        "updatePickedGroup",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.updatePickedGroup(position)
        }
    }

    override fun updatePickedGroup(position: Int) {
        val command = UpdatePickedGroupCommand(position)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.updatePickedGroup(position) }

        viewCommands.afterApply(command)
    }

    inner class ActivateAddUserToGroupCommand internal constructor() : ViewCommand<MyWorldView>(
        "activateAddUserToGroup",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.activateAddUserToGroup()
        }
    }

    override fun activateAddUserToGroup() {
        val command = ActivateAddUserToGroupCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.activateAddUserToGroup() }

        viewCommands.afterApply(command)
    }

    inner class ActivateDeleteUserFromGroupCommand internal constructor() : ViewCommand<MyWorldView>(
        "activateDeleteUserFromGroup",
        SkipStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.activateDeleteUserFromGroup()
        }
    }

    override fun activateDeleteUserFromGroup() {
        val command = ActivateDeleteUserFromGroupCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.activateDeleteUserFromGroup() }

        viewCommands.afterApply(command)
    }

    /**
     * This strategy appends without replacing earlier commands of the same tag. Two updateGroup
     * calls made while no view is attached both replay, oldest first.
     */
    inner class UpdateGroupCommand internal constructor(val group: Group) : ViewCommand<MyWorldView>(
        "updateGroup",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: MyWorldView) {
            view.updateGroup(group)
        }
    }

    override fun updateGroup(group: Group) {
        val command = UpdateGroupCommand(group)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { it.updateGroup(group) }

        viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy removes any queued command with the tag showProgress and appends this
     * one. It keeps the command after delivery, so a reattached view gets it replayed.
     */
    inner class ShowProgressCommand internal constructor() : ViewCommand<MyWorldView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.showProgress()
        }
    }

    /**
     * Overrides a method MyWorldView inherits from BaseView; the interface itself declares none of
     * the progress or error calls.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach { it.showProgress() }

        viewCommands.afterApply(command)
    }

    /**
     * The tag differs from showProgress, so both can sit in the queue. Example: show then hide
     * leaves [showProgress, hideProgress], and replay ends hidden. A further show removes the old
     * entry and appends, giving [hideProgress, showProgress], so replay ends shown.
     */
    inner class HideProgressCommand internal constructor() : ViewCommand<MyWorldView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.hideProgress()
        }
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach { it.hideProgress() }

        viewCommands.afterApply(command)
    }

    inner class ShowErrorCommand internal constructor(val error: String) : ViewCommand<MyWorldView>("showError", SkipStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.showError(error)
        }
    }

    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach { it.showError(error) }

        viewCommands.afterApply(command)
    }

    /**
     * Shares the tag showError with ShowErrorCommand. Both use SkipStrategy and are never stored,
     * so the shared tag never lets one displace the other in the queue.
     */
    inner class ShowError1Command internal constructor(val resId: Int) : ViewCommand<MyWorldView>("showError", SkipStrategy::class.java) {
        override fun apply(view: MyWorldView) {
            view.showError(resId)
        }
    }

    /**
     * Overload taking a resource id instead of message text. Like the String version, it is
     * dropped when no view is attached.
     */
    override fun showError(resId: Int) {
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach { it.showError(resId) }

        viewCommands.afterApply(command)
    }
}
