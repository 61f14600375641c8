/*
 * Declares the calls a presenter makes on the tweet screen, each annotated with the Moxy strategy
 * that TweetView$$State uses to decide whether a call is kept for replay. setCountOfFollowers and
 * hideMessage have empty default bodies, so an implementing view may leave them out.
 */
package com.daldenia.impact.ui.screens.main.impact

import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface TweetView : BaseView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setUser(user: User)

    @StateStrategyType(AddToEndStrategy::class)
    fun addTweetsToEnd(tweets: List<Tweet>)

    @StateStrategyType(AddToEndStrategy::class)
    fun addTweetsToStart(tweets: List<Tweet>)

    @StateStrategyType(SkipStrategy::class)
    fun setCountOfFollowers(size: Int) {}

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun playMusic()

    @StateStrategyType(SkipStrategy::class)
    fun hideMessage() {}

}
