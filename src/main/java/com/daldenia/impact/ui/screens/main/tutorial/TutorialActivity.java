package com.daldenia.impact.ui.screens.main.tutorial;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daldenia.impact.R;

/**
 * Pages through the tutorial screens. Each page's button moves to the next page; the last one
 * closes the tutorial.
 */
public class TutorialActivity extends AppCompatActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
    }

    public void showNextPage() {
        int next = pager.getCurrentItem() + 1;
        if (next < pager.getAdapter().getCount()) {
            pager.setCurrentItem(next);
        } else {
            finish();
        }
    }
}
