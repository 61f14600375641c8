/*
 * Declares the screen operations a presenter can request for the followed-users list: navigation,
 * list changes and loader toggles.
 */
package com.daldenia.impact.ui.screens.main.following

import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * Skip as default, so commands are never stored for views that attach later.
 */
@StateStrategyType(SkipStrategy::class)
interface FollowingView : BaseView {
    fun popFragment()
    fun showStatisticsFragment()
    
    fun addUsers(users: List<User>)
    fun addToStartUsers(users: List<User>)
    fun setUsers(users: List<User>)
    
    fun removeUser(userId: String)
    
    fun setEmptyUsername()
    fun setLoadingToFalse()
    fun loaderIn()
    fun loaderOut()
}
