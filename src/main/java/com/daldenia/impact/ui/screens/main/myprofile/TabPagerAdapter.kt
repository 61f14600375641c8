/*
 * Supplies a fragment pager with three tabs: getCount fixes the number at three, getItem builds a
 * new fragment for each position and getPageTitle returns its label.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class TabPagerAdapter(fragmentManager: FragmentManager): SmartFragmentStatePagerAdapter(fragmentManager) {

    companion object {
        private var NUM_ITEMS = 3
    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return PublicFragment()
            1 -> return SocialFragment()
            2 -> return PrivateFragment()
            else -> return PublicFragment()
        }
    }

    /**
     * Any position other than 0 or 1 gets the "Private" label.
     */
    override fun getPageTitle(position: Int): CharSequence {
        when (position) {
            0 -> return "Public"
            1 -> return "impact.link"
            else -> return "Private"
        }
    }
}
