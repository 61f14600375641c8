/*
 * Supplies the pages of the home pager. Position 1 is a ChatFragment, and every other position is
 * an ImpactFragment showing the general feed. Both are built with the same controller, and the
 * page count is whatever mNumOfTabs holds.
 */
package com.daldenia.impact.ui.screens.main.impact

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatFragment

class HomePagerAdapter
constructor(fm: FragmentManager, internal var mNumOfTabs: Int, var fragmentController: MainFragmentController) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // With mNumOfTabs of 2, position 0 gives the feed and position 1 gives the chat.
        return if (position == 1) {
            ChatFragment.newInstance(fragmentController)
        } else {
            ImpactFragment.newInstance(false,fragmentController)
        }
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }

}
