/*
 * Lists the screen switches a main-screen fragment can request, including opening a profile by
 * user id and showing or popping statistics.
 */
package com.daldenia.impact.ui.screens.main.activity

import com.daldenia.impact.ui.base.BaseFragmentController

interface MainFragmentController : BaseFragmentController {

    fun showHomeFragment()
    fun showMyWorldFragment()
    fun showFollowingFragment()
    fun showChatFragment()
    fun showSearchFragment()
    fun showProfileFragment(userId: String)
    fun showStatisticsFragment()
    fun popStatisticsFragment()
}
