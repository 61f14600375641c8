/*
 * Declares the commands sent to the search screen; under the interface-level strategy, Moxy keeps
 * each method's latest call for replay.
 */
package com.daldenia.impact.ui.screens.main.search

import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface SearchView : BaseView {
    fun clearSearchViewAndDropSearch()
    fun setUsers(users: List<User>)
    /**
     * Skipped when no screen is attached, so a pop is never replayed later.
     */
    @StateStrategyType(SkipStrategy::class)
    fun popFragment()
    fun dropSearchList()
    fun loaderIn()
    fun loaderOut()
    fun addUsers(users: List<User>)
    fun updateCommonUser(userId: String)
    fun updateFollowUser(userId: String)
}
