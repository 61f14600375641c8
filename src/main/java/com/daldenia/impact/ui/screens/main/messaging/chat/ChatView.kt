/*
 * Defines the commands a presenter sends to the chat-list view. Each command uses Moxy's
 * SkipStrategy, so it reaches only a view that is attached at the time and is not replayed later.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import com.daldenia.impact.model.Chat
import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface ChatView : BaseView {
    @StateStrategyType(SkipStrategy::class)
    fun addChats(chats: List<Chat>)

    @StateStrategyType(SkipStrategy::class)
    fun setChats(chats: List<Chat>)

    @StateStrategyType(SkipStrategy::class)
    fun changeCountRequest(count: Int)

    @StateStrategyType(SkipStrategy::class)
    fun popFragment()
}
