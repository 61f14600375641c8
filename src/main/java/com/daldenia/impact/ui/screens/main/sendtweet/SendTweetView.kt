/*
 * Declares the calls that can be made on this screen's view, each annotated with the Moxy strategy
 * that decides whether the view state remembers the call for views attached later; these must
 * match the strategies fixed in SendTweetView$$State.
 */
package com.daldenia.impact.ui.screens.main.sendtweet

import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface SendTweetView : BaseView {
    /**
     * AddToEndSingleStrategy keeps only the latest call of each such method, replayed when a view
     * attaches.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun setListGroupAndUsers(list: List<Any>)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun setUser(user: User)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun clearEnterFields()

    /**
     * SkipStrategy methods reach only views attached at call time and are never replayed.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun changeUsersType(groupId: String)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun setCountFreeSymbols(count: String)

    @StateStrategyType(value = SkipStrategy::class)
    fun popFragment()

    @StateStrategyType(value = SkipStrategy::class)
    fun vibratePhone()

    @StateStrategyType(value = SkipStrategy::class)
    fun unPickAllUsers()

    @StateStrategyType(value = SkipStrategy::class)
    fun changeUserType(userId: String)

    @StateStrategyType(value = SkipStrategy::class)
    fun startAnimation()

    @StateStrategyType(value = SkipStrategy::class)
    fun stopAnimation()

    @StateStrategyType(value = SkipStrategy::class)
    fun playMusic()

    @StateStrategyType(value = SkipStrategy::class)
    fun displayToastAndClose()

    /**
     * This is queued until a view is present, then run exactly once.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showAnimation()
}
