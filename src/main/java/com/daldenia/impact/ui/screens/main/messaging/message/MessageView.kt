/*
 * Declares the screen contract the presenter drives. All three methods use SkipStrategy, so Moxy
 * never replays them to a view that attaches later.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import com.daldenia.impact.model.Message
import com.daldenia.impact.ui.base.BaseView

import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface MessageView : BaseView {

    @StateStrategyType(SkipStrategy::class)
    fun popFragment()

    @StateStrategyType(SkipStrategy::class)
    fun addChats(chats: List<Message>)

    @StateStrategyType(SkipStrategy::class)
    fun setChats(chats: List<Message>)
}
