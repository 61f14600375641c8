/*
 * Feeds the tutorial pager a fixed run of four pages. Each page is built from the image resource
 * and the button-label resource at the same position in two parallel arrays.
 */
package com.daldenia.impact.ui.screens.main.tutorial;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daldenia.impact.R;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the length of both arrays, because getItem indexes them by position and a larger
     * count would throw ArrayIndexOutOfBoundsException.
     */
    private static final int COUNT = 4;

    private static final int[] IMAGE_RES_IDS = {
            R.drawable.intro,
            R.drawable.home,
            R.drawable.sentimpact,
            R.drawable.searchpage
    };

    /**
     * The first three pages share one label, and only the fourth page, at position 3, gets a
     * different one.
     */
    private static final int[] TITLES_RES_IDS = {
            R.string.next,
            R.string.next,
            R.string.next,
            R.string.gotit
    };

    public TutorialPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialScreenFragment.newInstance(IMAGE_RES_IDS[position],
                TITLES_RES_IDS[position]);
    }

    @Override
    public int getCount() {
        return COUNT;
    }
}
