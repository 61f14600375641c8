package com.daldenia.impact.ui.screens.main.stories

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.daldenia.impact.R
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.model.Stories
import com.daldenia.impact.ui.screens.main.activity.Singleton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Shows the story groups of the stories row one page per user, starting at the tapped row
 * ("index"). Each page plays that user's moments; the end of a page moves to the next user, and
 * the end of the last one closes the screen.
 */
class MomentsDispalyActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private var storiesItems: ArrayList<Stories> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments_display)
        EventBus.getDefault().register(this)

        // The list MainActivity handed over when the row was tapped.
        storiesItems = ArrayList(Singleton.instance(this).storiesItems)
        viewPager = findViewById(R.id.viewPager)
        // This adapter form calls setUserVisibleHint, which starts a page's moments when it shows.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val story = storiesItems[position]
                return MomentFragment.newInstance(
                    "story",
                    story.avatar.toString(),
                    story.uid.toString(),
                    story.username.toString(),
                    ArrayList(story.momentzs),
                    story.canSeen == true,
                    story.totalMomentsSee
                )
            }

            override fun getCount(): Int = storiesItems.size
        }
        val index = intent.getIntExtra("index", 0)
        if (index in storiesItems.indices) viewPager.currentItem = index
    }

    /**
     * Called by a page when its last moment ends.
     */
    fun nextStory() {
        if (viewPager.currentItem + 1 < storiesItems.size) {
            viewPager.currentItem = viewPager.currentItem + 1
        } else {
            finish()
        }
    }

    /**
     * "finished" is posted when the viewer deletes one of their moments; MainActivity then
     * reloads the stories row.
     */
    @Subscribe
    fun onEvent(event: MyCustomEvent) {
        if (event.data == "finished") {
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
