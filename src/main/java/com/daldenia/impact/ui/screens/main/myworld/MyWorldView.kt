/*
 * Declares the calls the my-world view accepts for its user list, groups, loading state and
 * navigation. The Moxy strategy annotations decide which of these calls MyWorldView$$State keeps
 * for views that attach later.
 */
package com.daldenia.impact.ui.screens.main.myworld

import com.daldenia.impact.model.Group
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * Default for every method without its own annotation: calls made while no view is attached are
 * dropped.
 */
@StateStrategyType(SkipStrategy::class)
interface MyWorldView : BaseView {

    fun setLoadingToFalse()

    fun popFragment()

    fun showStatisticsFragment()

    fun addUsers(users: List<User>)

    fun addToStartUsers(users: List<User>)

    fun setUsers(users: List<User>)

    fun removeUser(userId: String)

    fun setEmptyUsername()

    /**
     * Overrides the default: the call is kept until one view has run it, then removed.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun addGroups(list: List<Group>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun removeGroup(groupId: String)

    fun updateAllUsersGroup(group: Group)

    fun updatePickedGroup(position: Int)

    fun activateAddUserToGroup()

    fun activateDeleteUserFromGroup()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun updateGroup(group: Group)

}
