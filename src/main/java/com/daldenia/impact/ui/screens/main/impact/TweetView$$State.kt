/*
 * Relays each TweetView call to every attached view and records it in Moxy's command queue, so a
 * view that attaches later can be brought up to date. Each method wraps its arguments in an inner
 * ViewCommand whose apply repeats the call on one view. It passes that command to
 * viewCommands.beforeApply and returns early when no view is attached. Otherwise it calls every
 * view directly and then afterApply. The strategy given to each command decides what the queue
 * keeps: AddToEndSingle keeps only the latest of its kind, AddToEnd keeps all, Skip keeps none,
 * and OneExecution keeps one until it has run.
 */
package com.daldenia.impact.ui.screens.main.impact

import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

class `TweetView$$State` : MvpViewState<TweetView>()
    , TweetView {

    /**
     * Under AddToEndSingleStrategy a new setUser replaces an earlier queued one, so a view that
     * attaches late gets only the latest user.
     */
    inner class SetUserCommand(val user: User) : ViewCommand<TweetView>("setUser", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.setUser(user)
        }
    }

    override fun setUser(user: User) {
        val command = SetUserCommand(user)
        // Queued before the view check, so the call is kept even while no view is attached and is
        // replayed when one attaches.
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
     * AddToEndStrategy keeps every batch in order, so a view that attaches later receives all
     * batches again, one call per batch, in the order they arrived.
     */
    inner class AddTweetsToEndCommand(val tweets: List<Tweet>) : ViewCommand<TweetView>("addTweetsToEnd", AddToEndStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.addTweetsToEnd(tweets)
        }
    }

    override fun addTweetsToEnd(tweets: List<Tweet>) {
        val command = AddTweetsToEndCommand(tweets)
        viewCommands.beforeApply(command)


        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.addTweetsToEnd(tweets)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Batches added at the start also use AddToEndStrategy, so replay repeats each
     * addTweetsToStart in its original order among the end additions.
     */
    inner class AddTweetsToStartCommand(val tweets: List<Tweet>) : ViewCommand<TweetView>("addTweetsToStart", AddToEndStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.addTweetsToStart(tweets)
        }
    }

    override fun addTweetsToStart(tweets: List<Tweet>) {
        val command = AddTweetsToStartCommand(tweets)
        viewCommands.beforeApply(command)


        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.addTweetsToStart(tweets)
        }

        viewCommands.afterApply(command)
    }


    /**
     * SkipStrategy keeps nothing in the queue: only views attached at the moment of the call see
     * the count, and a later view gets none.
     */
    inner class SetCountOfFollowersCommand(val size: Int) : ViewCommand<TweetView>("setCountOfFollowers", SkipStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.setCountOfFollowers(size)
        }
    }

    override fun setCountOfFollowers(size: Int) {
        val command = SetCountOfFollowersCommand(size)
        viewCommands.beforeApply(command)


        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.setCountOfFollowers(size)
        }

        viewCommands.afterApply(command)
    }



    /**
     * OneExecutionStateStrategy keeps the command until it has run once. If no view is attached,
     * the early return skips afterApply, and the queued command plays on the next view to attach.
     */
    inner class PlayMusicCommand : ViewCommand<TweetView>("playMusic", OneExecutionStateStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.playMusic()
        }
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

    inner class HideMessageCommand : ViewCommand<TweetView>("hideMessage", SkipStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.hideMessage()
        }
    }

    override fun hideMessage() {
        val command = HideMessageCommand()
        viewCommands.beforeApply(command)


        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.hideMessage()
        }

        viewCommands.afterApply(command)

    }

    /**
     * After showProgress then hideProgress, both stay queued, so a view that attaches later is
     * shown and then hidden again in that order.
     */
    inner class ShowProgressCommand : ViewCommand<TweetView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.showProgress()
        }
    }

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

    inner class HideProgressCommand : ViewCommand<TweetView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.hideProgress()
        }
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

    inner class ShowErrorCommand(val error: String) : ViewCommand<TweetView>("showError", SkipStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.showError(error)
        }
    }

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
     * This overload takes a resource id but reuses the "showError" tag of the String version. As a
     * SkipStrategy command, it reaches only the views attached at that moment.
     */
    inner class ShowError1Command(val resId: Int) : ViewCommand<TweetView>("showError", SkipStrategy::class.java) {
        override fun apply(view: TweetView) {
            view.showError(resId)
        }
    }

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

}
