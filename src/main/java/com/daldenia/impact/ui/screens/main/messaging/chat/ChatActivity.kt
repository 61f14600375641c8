/*
 * Hosts the Inbox and Requests chat tabs over a ViewPager and keeps tab and page selection in step
 * both ways. The pager adapter receives this activity as its MainFragmentController, so navigation
 * requested inside the tab fragments comes back here. countInbox and countRequest rewrite the tab
 * titles with counts and rely on onCreate having created both tabs.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.daldenia.impact.R
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile

class ChatActivity : AppCompatActivity(), MainFragmentController {

    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        tabLayout = findViewById(R.id.tab_layout)

        // The tabs are added before the adapter is built because the adapter takes
        // tabLayout.tabCount, here 2, as its page count.
        tabLayout.addTab(tabLayout.newTab().setText("Inbox"))
        tabLayout.addTab(tabLayout.newTab().setText("Requests"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        val viewPager = findViewById<ViewPager>(R.id.view_pager)

        viewPager.setAdapter(
            ChatPagerAdapter(
                supportFragmentManager,
                tabLayout.tabCount,
                this
            )
        )
        // Swiping moves the tab indicator through this listener, while the tab listener below
        // moves the pager when a tab is tapped.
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
        // Tab 0 shows a bare title at zero and a count otherwise, so 3 gives "Inbox (3)". Calling
        // this before onCreate fails because tabLayout is not yet set.
        if (countInbox == 0) tabLayout.getTabAt(0)!!.text = "Inbox" else tabLayout.getTabAt(0)!!.text = "Inbox ($countInbox)"
    }

    fun countRequest(countRequest: Int) {
        // Tab 1 follows the same rule: 0 gives "Requests" and 5 gives "Requests (5)".
        if (countRequest == 0) tabLayout.getTabAt(1)!!.text = "Requests" else tabLayout.getTabAt(1)!!.text = "Requests ($countRequest)"
    }

    // The tabs' fragments navigate through this screen: a profile opens as from the main screen,
    // back closes this screen, and the main screen's own fragments are not hosted here.
    override fun showProfileFragment(userId: String) {
        startActivity(Intent(this, HomeProfile::class.java).putExtra("userId", userId))
    }

    override fun popFragment() = finish()
    override fun showHomeFragment() {}
    override fun showMyWorldFragment() {}
    override fun showFollowingFragment() {}
    override fun showChatFragment() {}
    override fun showSearchFragment() {}
    override fun showStatisticsFragment() {}
    override fun popStatisticsFragment() {}



}
