/*
 * Relays every FollowingView call from a presenter to the attached views while recording it in
 * Moxy's command queue. Each method wraps its arguments in a matching ViewCommand, lets the
 * queue's strategy decide what to keep through beforeApply, calls the same method on each attached
 * view, then calls afterApply. The queue is what views that attach later receive. Commands under
 * SkipStrategy are never stored, so calls made while no view is attached are dropped. The two
 * progress commands use AddToEndSingleStrategy and are kept until a view attaches.
 */
package com.daldenia.impact.ui.screens.main.following

import com.daldenia.impact.model.User
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

/**
 * Implements FollowingView itself, so a presenter calls it as if it were the view; views holds
 * whichever instances are attached at the moment, possibly none.
 */
class `FollowingView$$State` : MvpViewState<FollowingView>(), FollowingView {
    
    override fun popFragment() {
        val command = PopFragmentCommand()
        // beforeApply runs before the no-view check so a strategy can store the command even when
        // nobody is attached; under SkipStrategy nothing is stored.
        viewCommands.beforeApply(command)
        
        // With no attached view the call ends here, afterApply is skipped, and this SkipStrategy
        // request is lost.
        if (hasNotView()) return
        
        // The view method is called directly rather than through command.apply; both reach the
        // same method.
        for (view in views) view.popFragment()
        
        // Reached only when at least one view received the call, letting the strategy act once
        // delivery is done.
        viewCommands.afterApply(command)
    }
    
    /**
     * Carries the tag and strategy class the queue uses; apply would serve a replay, which
     * SkipStrategy never performs.
     */
    inner class PopFragmentCommand : ViewCommand<FollowingView>("popFragment", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.popFragment()
        }
    }
    
    override fun showStatisticsFragment() {
        val command = ShowStatisticsFragmentCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.showStatisticsFragment()
        
        viewCommands.afterApply(command)
    }
    
    inner class ShowStatisticsFragmentCommand : ViewCommand<FollowingView>("showStatisticsFragment", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.showStatisticsFragment()
        }
    }
    
    /**
     * Appends a batch; because the command is not kept, a batch sent while no view is attached
     * never reaches any view.
     */
    override fun addUsers(users: List<User>) {
        val command = AddUsersCommand(users)
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.addUsers(users)
        
        viewCommands.afterApply(command)
    }
    
    inner class AddUsersCommand(val users: List<User>) : ViewCommand<FollowingView>("addUsers", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.addUsers(users)
        }
    }
    
    /**
     * Prepends under the same rules as addUsers; calls made while detached are not replayed.
     */
    override fun addToStartUsers(users: List<User>) {
        val command = AddToStartUsersCommand(users)
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.addToStartUsers(users)
        
        viewCommands.afterApply(command)
    }
    
    inner class AddToStartUsersCommand(val users: List<User>) : ViewCommand<FollowingView>("addToStartUsers", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.addToStartUsers(users)
        }
    }
    
    /**
     * Replaces the whole list, yet it is not remembered either, so a view attaching later does not
     * get the last list set here.
     */
    override fun setUsers(users: List<User>) {
        val command = SetUsersCommand(users)
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.setUsers(users)
        
        viewCommands.afterApply(command)
    }
    
    inner class SetUsersCommand(val users: List<User>) : ViewCommand<FollowingView>("setUsers", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.setUsers(users)
        }
    }
    
    /**
     * Removal is identified by userId alone and, like the other list commands, is dropped when no
     * view is attached.
     */
    override fun removeUser(userId: String) {
        val command = RemoveUserCommand(userId)
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.removeUser(userId)
        
        viewCommands.afterApply(command)
    }
    
    inner class RemoveUserCommand(val userId: String) : ViewCommand<FollowingView>("removeUser", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.removeUser(userId)
        }
    }
    
    override fun setEmptyUsername() {
        val command = SetEmptyUsernameCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.setEmptyUsername()
        
        viewCommands.afterApply(command)
    }
    
    inner class SetEmptyUsernameCommand : ViewCommand<FollowingView>("setEmptyUsername", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.setEmptyUsername()
        }
    }
    
    /**
     * Loading flag and loader visibility are separate commands with separate tags, none replayed.
     */
    override fun setLoadingToFalse() {
        val command = SetLoadingToFalseCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.setLoadingToFalse()
        
        viewCommands.afterApply(command)
    }
    
    inner class SetLoadingToFalseCommand : ViewCommand<FollowingView>("setLoadingToFalse", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.setLoadingToFalse()
        }
    }
    
    override fun loaderIn() {
        val command = LoaderInCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.loaderIn()
        
        viewCommands.afterApply(command)
    }
    
    inner class LoaderInCommand : ViewCommand<FollowingView>("loaderIn", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.loaderIn()
        }
    }
    
    override fun loaderOut() {
        val command = LoaderOutCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.loaderOut()
        
        viewCommands.afterApply(command)
    }
    
    inner class LoaderOutCommand : ViewCommand<FollowingView>("loaderOut", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.loaderOut()
        }
    }
    
    // BASEVIEW
    override fun showProgress() {
        // Unlike the FollowingView methods, this command's strategy stores it in beforeApply, so
        // it survives the early return below.
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.showProgress()
        
        viewCommands.afterApply(command)
    }
    
    /**
     * AddToEndSingleStrategy keeps only the newest showProgress, placed at the end of the queue,
     * while hideProgress is tracked as a different command.
     */
    inner class ShowProgressCommand : ViewCommand<FollowingView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.showProgress()
        }
    }
    
    /**
     * Example: show, hide, show while detached leaves the queue as hide then show, so a view
     * attaching afterwards ends with progress visible.
     */
    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.hideProgress()
        
        viewCommands.afterApply(command)
    }
    
    inner class HideProgressCommand : ViewCommand<FollowingView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.hideProgress()
        }
    }
    
    /**
     * Error text goes through SkipStrategy, so an error raised while no view is attached is never
     * shown.
     */
    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.showError(error)
        
        viewCommands.afterApply(command)
    }
    
    inner class ShowErrorCommand(val error: String) : ViewCommand<FollowingView>("showError", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.showError(error)
        }
    }
    
    /**
     * Overload taking a resource id; it needs its own class, ShowError1Command, because
     * ShowErrorCommand holds a String.
     */
    override fun showError(resId: Int) {
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)
        
        if (hasNotView()) return
        
        for (view in views) view.showError(resId)
        
        viewCommands.afterApply(command)
    }
    
    /**
     * Shares the tag showError with the String variant; SkipStrategy stores neither, so the shared
     * tag has no effect on the queue here.
     */
    inner class ShowError1Command(val resId: Int) : ViewCommand<FollowingView>("showError", SkipStrategy::class.java) {
        override fun apply(view: FollowingView) {
            view.showError(resId)
        }
    }
    
    
}
