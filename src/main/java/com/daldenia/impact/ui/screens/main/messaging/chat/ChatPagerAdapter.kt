/*
 * Supplies the chat pager's pages: position 0 is a ChatFragment, 1 is a ChatRequestFragment, and
 * any other position falls back to a ChatFragment, each built with the shared controller. The page
 * count is the tab count passed in.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController

class ChatPagerAdapter(fm: FragmentManager, internal var mNumOfTabs: Int, var fragmentController: MainFragmentController) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ChatFragment.newInstance(fragmentController)
            1 -> ChatRequestFragment.newInstance(fragmentController)
            else -> ChatFragment.newInstance(fragmentController)
        }
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }
}
