package com.daldenia.impact.ui.screens.main.messaging.chat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ChatPagerAdapter(fm: FragmentManager, internal var mNumOfTabs: Int) :
    FragmentStatePagerAdapter(fm) {

    /**
     * Position 1 gives requests; 0 and any other position fall back to ChatFragment, and the page
     * count comes from mNumOfTabs.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ChatFragment()
            1 -> ChatRequestFragment()
            else -> ChatFragment()
        }
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }
}
