package com.daldenia.impact.ui.screens.main.messaging.chat

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.daldenia.impact.R

/**
 * Tab indices 0 (Inbox) and 1 (Requests) must match ChatPagerAdapter's positions; countInbox and
 * countRequest rely on them.
 */
class ChatActivity : AppCompatActivity() {

    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        tabLayout = findViewById(R.id.tab_layout)

        tabLayout.addTab(tabLayout.newTab().setText("Inbox"))
        tabLayout.addTab(tabLayout.newTab().setText("Requests"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        val viewPager = findViewById<ViewPager>(R.id.view_pager)

        // The page count is read from tabCount, so both tabs must be added before this; here it is
        // 2.
        viewPager.setAdapter(
            ChatPagerAdapter(
                supportFragmentManager,
                tabLayout.tabCount
            )
        )
        // Syncs both ways: swiping selects the tab, and the tab listener below moves the pager on
        // tap.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.setOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

        })

    }

    fun countInbox(countInbox: Int) {
        // Zero shows the bare label, while 3 gives "Inbox (3)"; it throws if called before
        // onCreate or if tab 0 is absent.
        if (countInbox == 0) tabLayout.getTabAt(0)!!.text = "Inbox" else tabLayout.getTabAt(0)!!.text = "Inbox ($countInbox)"
    }

    fun countRequest(countRequest: Int) {
        if (countRequest == 0) tabLayout.getTabAt(1)!!.text = "Requests" else tabLayout.getTabAt(1)!!.text = "Requests ($countRequest)"
    }



}
