/*
 * Moxy view state for StatisticsView: the presenter calls it as if it were the view. Each call
 * becomes a command that is recorded in the command queue, sent to every attached view, then
 * closed. Commands still in the queue are replayed when a view attaches, so a recreated screen
 * gets the latest statistics back. Which commands stay queued depends on each command's strategy
 * class and on the tag string that strategy groups commands by.
 */
package com.daldenia.impact.ui.screens.main.statistics

import com.daldenia.impact.model.User

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

/**
 * Extends MvpViewState, which supplies the views, viewCommands and hasNotView used by every method
 * below.
 */
class `StatisticsView$$State` : MvpViewState<StatisticsView>(), StatisticsView {

    override fun setUser(user: User) {
        val command = SetUserCommand(user)
        // The command is recorded before the view check, so it stays queued even when no view is
        // attached. AddToEndSingleStrategy first removes any earlier setUser command: setUser(a),
        // setAverageAge, setUser(b) leaves setAverageAge then setUser(b).
        viewCommands.beforeApply(command)

        // With no view attached the call stops here, and the queued command is applied later when
        // a view attaches.
        if(hasNotView()) return

        // Every attached view gets the call directly, with the same argument.
        for (view in views) {
            view.setUser(user)
        }

        // Lets the strategy adjust the queue after delivery; AddToEndSingleStrategy leaves the
        // command queued.
        viewCommands.afterApply(command)
    }

    override fun setCountOfNewFollowers(count: String) {
        val command = SetCountOfNewFollowersCommand(count)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setCountOfNewFollowers(count)
        }

        viewCommands.afterApply(command)
    }

    override fun setCountOfUnFollow(count: String) {
        val command = SetCountOfUnFollowCommand(count)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setCountOfUnFollow(count)
        }

        viewCommands.afterApply(command)
    }

    override fun setAverageAge(averageAge: String) {
        val command = SetAverageAgeCommand(averageAge)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setAverageAge(averageAge)
        }

        viewCommands.afterApply(command)
    }

    override fun setCountOfPeopleImpacted(count: String) {
        val command = SetCountOfPeopleImpactedCommand(count)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setCountOfPeopleImpacted(count)
        }

        viewCommands.afterApply(command)
    }

    override fun setCountOfImpactSent(count: String) {
        val command = SetCountOfImpactSentCommand(count)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setCountOfImpactSent(count)
        }

        viewCommands.afterApply(command)
    }

    override fun setCountOfImpactReceived(count: String) {
        val command = SetCountOfImpactReceivedCommand(count)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setCountOfImpactReceived(count)
        }

        viewCommands.afterApply(command)
    }

    override fun setGenderPercent(men: String, women: String) {
        val command = SetGenderPercentCommand(men, women)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setGenderPercent(men, women)
        }

        viewCommands.afterApply(command)
    }

    override fun setFollowers(count: Int) {
        val command = SetFollowersCommand(count)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.setFollowers(count)
        }

        viewCommands.afterApply(command)
    }

    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.showProgress()
        }

        viewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.hideProgress()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Error commands use SkipStrategy, so they are never queued: an error raised while no view is
     * attached is lost and is not replayed.
     */
    override fun showError(error: String) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.showError(error)
        }

        viewCommands.afterApply(command)
    }

    /**
     * This overload takes a resource id and its command is ShowError1Command, which has the same
     * showError tag and SkipStrategy as the String version.
     */
    override fun showError(resId: Int) {
        val command = ShowError1Command(resId)
        viewCommands.beforeApply(command)

        if(hasNotView()) return

        for (view in views) {
            view.showError(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Each command keeps its arguments and repeats the call in apply. The first constructor
     * argument is the tag that strategies use to find duplicates.
     */
    inner class ShowError1Command constructor(val resId: Int) : ViewCommand<StatisticsView>("showError", SkipStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.showError(resId)
        }
    }

    inner class ShowErrorCommand constructor(val error: String) : ViewCommand<StatisticsView>("showError", SkipStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.showError(error)
        }
    }

    /**
     * showProgress and hideProgress have different tags, so one of each can stay queued. After
     * showProgress, hideProgress, showProgress the queue holds hideProgress then showProgress, so
     * replay ends with progress shown.
     */
    inner class HideProgressCommand : ViewCommand<StatisticsView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<StatisticsView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.showProgress()
        }
    }

    /**
     * Each setter's tag equals its method name, so the queue holds at most one command per setter.
     */
    inner class SetFollowersCommand constructor(val count: Int) : ViewCommand<StatisticsView>("setFollowers", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setFollowers(count)
        }
    }

    /**
     * Both percentages travel in one command, so replay restores the pair from a single call.
     */
    inner class SetGenderPercentCommand constructor(val men: String, val women: String) : ViewCommand<StatisticsView>("setGenderPercent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setGenderPercent(men, women)
        }
    }

    inner class SetCountOfImpactReceivedCommand constructor(val count: String) : ViewCommand<StatisticsView>("setCountOfImpactReceived", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setCountOfImpactReceived(count)
        }
    }

    inner class SetCountOfImpactSentCommand constructor(val count: String) : ViewCommand<StatisticsView>("setCountOfImpactSent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setCountOfImpactSent(count)
        }
    }

    inner class SetCountOfPeopleImpactedCommand constructor(val count: String) : ViewCommand<StatisticsView>("setCountOfPeopleImpacted", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setCountOfPeopleImpacted(count)
        }
    }

    inner class SetAverageAgeCommand constructor(val averageAge: String) : ViewCommand<StatisticsView>("setAverageAge", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setAverageAge(averageAge)
        }
    }

    inner class SetCountOfUnFollowCommand constructor(val count: String) : ViewCommand<StatisticsView>("setCountOfUnFollow", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setCountOfUnFollow(count)
        }
    }

    inner class SetCountOfNewFollowersCommand constructor(val count: String) : ViewCommand<StatisticsView>("setCountOfNewFollowers", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setCountOfNewFollowers(count)
        }
    }

    /**
     * Being inner, every command keeps a reference to this view state. A queued SetUserCommand
     * also holds its User until a later setUser call replaces the command.
     */
    inner class SetUserCommand constructor(val user: User) : ViewCommand<StatisticsView>("setUser", AddToEndSingleStrategy::class.java) {
        override fun apply(view: StatisticsView) {
            view.setUser(user)
        }
    }
}
