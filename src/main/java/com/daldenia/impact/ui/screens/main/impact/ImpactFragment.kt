/*
 * Shows a list of tweets in a RecyclerView and serves as the Moxy view for a TweetPresenter.
 * Dependencies are injected when the fragment is constructed. providePresenter then builds the
 * presenter from the user id, the Firestore instance and the isMyTweetsFragment flag set by
 * newInstance. setUp builds the adapter and asks the presenter for tweets, and the presenter
 * pushes results back through addTweetsToStart and addTweetsToEnd. Search and profile taps are
 * forwarded to the MainFragmentController, and onDestroyView resets the presenter.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.EndlessRecyclerViewScrollListener
import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.base.BaseFragmentController
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import javax.inject.Inject
import javax.inject.Named
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class ImpactFragment : BaseFragment(), TweetView, TweetAdapter.Host {
    companion object {
        const val TAG = "HOME_FRAGMENT"
        /**
         * The flag must be set here, before Moxy creates the presenter, because providePresenter
         * passes it to TweetPresenter. Both controllers may be null.
         */
        fun newInstance(isMyTweetsFragment: Boolean, fragmentController: MainFragmentController? = null, baseFragmentController: BaseFragmentController? = null): ImpactFragment {
            val fragment = ImpactFragment()
            fragment.fragmentController = fragmentController
            fragment.baseFragmentController = baseFragmentController
            fragment.isMyTweetsFragment = isMyTweetsFragment
            return fragment
        }
    }

    init {
        // This runs in the constructor, before any lifecycle callback, so currentserId and
        // database are set by the time providePresenter reads them.
        Injector.plusTweetComponent().inject(this)
    }

    @Inject
    @Named("CurrentUserId")
    lateinit var currentserId: String

    @Inject
    @Named("Database")
    lateinit var  database: FirebaseFirestore

    @InjectPresenter
    lateinit var presenter: TweetPresenter
    private lateinit var tweetAdapter: TweetAdapter
    private lateinit var linlayoutManager: LinearLayoutManager
    private var isMyTweetsFragment = false

    /**
     * The raw resource named "receiving" is looked up by name on first use; getIdentifier returns
     * 0 when no such resource exists.
     */
    private val resID: Int by lazy {
        this.resources.getIdentifier("receiving", "raw", context?.packageName)
    }

    /**
     * The player is created on the first playMusic call and kept afterwards, so every later call
     * starts the same player.
     */
    private val mediaPlayer: MediaPlayer by lazy {
        MediaPlayer.create(context, resID)
    }

    override fun playMusic() {
        mediaPlayer.start()
    }

    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    override fun addTweetsToStart(tweets: List<Tweet>) {
         tweetAdapter.addAllToStart(tweets)
    }

    override fun addTweetsToEnd(tweets: List<Tweet>) {
        tweetAdapter.addAllToEnd(tweets)
    }

    override fun clearComponent() {
        Injector.clearTweetComponent()
    }

    @ProvidePresenter
    fun providePresenter(): TweetPresenter {
        return TweetPresenter(currentserId, database, isMyTweetsFragment)
    }

    private var fragmentController: MainFragmentController? = null
    private var baseFragmentController: BaseFragmentController? = null

    override fun setUp(view: View) {
        initRecyclerView(view)
    }

    private fun initRecyclerView(view: View) {
        linlayoutManager = LinearLayoutManager(context)
        tweetAdapter = TweetAdapter(context, this,isMyTweetsFragment) {
            var uri = Uri.parse(it)
            if (!(it.startsWith("http://") || it.startsWith("https://"))) {
                uri = Uri.parse("http://$it")
            }

            val websiteIntent = Intent(Intent.ACTION_VIEW, uri)
            // Verify that the intent will resolve to an activity
            if (websiteIntent.resolveActivity(context!!.packageManager) != null) {
                try {
                    startActivity(websiteIntent)
                } catch (e1: ActivityNotFoundException) {
                    e1.printStackTrace()
                    showError("Couldn't open $it")
                }
            }
        }
        // The request is made only after tweetAdapter is assigned, because the presenter's
        // callbacks add tweets straight to the adapter.
        presenter.getListOfTweets(0)

        view.findViewById<TextView>(R.id.search).setOnClickListener {
            try {
                // A null fragmentController throws at the !!, and the exception is logged to
                // Crashlytics instead of crashing the app.
                MainActivity.isMessaging = false
                fragmentController!!.showSearchFragment()
            }  catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        view.findViewById<TextView>(R.id.profile).setOnClickListener {
            // An empty user id makes the profile tap do nothing.
            if (currentserId.isNotEmpty()) {
                fragmentController?.showProfileFragment(currentserId)
            }
        }

        view.findViewById<RecyclerView>(R.id.home_tweets_recyclerview).apply {
            layoutManager = linlayoutManager
            adapter = tweetAdapter
        }
    }

    override fun updateView() {
    }

    override fun setUser(user: User) {
    }

    /**
     * Hides the empty-list placeholder. Once the view is destroyed, view is null and the call does
     * nothing.
     */
    override fun hideMessage() {
        try {
            view?.findViewById<LinearLayout>(R.id.placeholderifempty)?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setCountOfFollowers(size: Int) {
    }

    override fun onDestroyView() {
        // Resetting here clears the presenter's state whenever the view is torn down, so a new
        // view does not inherit it.
        presenter.reset()
        super.onDestroyView()
    }

    override fun showProfileFragment(userId: String) {
        fragmentController?.showProfileFragment(userId)
    }

    override fun scrollToTop() {
        // Uses the view's null-safe lookup, so calling this after the view is gone does nothing.
        view?.findViewById<RecyclerView>(R.id.home_tweets_recyclerview)?.smoothScrollToPosition(0)
    }

    /**
     * The layout provides the recycler view, the search and profile buttons and the placeholder
     * used above.
     */
    override fun needProgress(): Boolean = false
    override fun getLayoutId(): Int = R.layout.fragment_impact
}
