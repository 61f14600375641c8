package com.daldenia.impact.ui.screens.main.myprofile

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class SmartFragmentStatePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Keyed by pager position; it holds only pages between instantiateItem and destroyItem.
     */
    private val registeredFragments = SparseArray<Fragment>()

    // Register the fragment when the item is instantiated
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Put after super, so the entry is the fragment the base adapter actually returned,
        // whether new or restored.
        registeredFragments.put(position, fragment)
        return fragment
    }

    // Unregister when the item is inactive
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removed first, so the map never points at a fragment the base adapter is tearing down.
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    // Returns the fragment registered for the position
    fun getRegisteredFragment(position: Int): Fragment {
        return registeredFragments.get(position)
    }
}
