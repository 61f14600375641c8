/*
 * Shows a scrolling list of tweets, either the general feed or the current user's history, and
 * forwards navigation requests to a parent controller. The user id and Firestore instance are
 * injected at construction and used to build a TweetPresenter. Setup asks it for page 0, and
 * scrolling asks for later pages. The presenter pushes results back through the two add methods,
 * which hand them to the adapter.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.show
import com.daldenia.impact.di.Injector
import com.daldenia.impact.helper.EndlessRecyclerViewScrollListener
import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import com.daldenia.impact.ui.base.BaseFragment
import com.daldenia.impact.ui.base.BaseFragmentController
import com.daldenia.impact.ui.screens.main.activity.MainFragmentController
import com.daldenia.impact.ui.screens.main.myworld.MyWorldFragment

import javax.inject.Inject
import javax.inject.Named

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class TweetFragment : BaseFragment(), TweetView, MainFragmentController, TweetAdapter.Host {

    private var baseFragmentController: BaseFragmentController? = null

    @Inject
    @Named("CurrentUserId")
    lateinit var currentserId: String

    @Inject
    @Named("Database")
    lateinit var database: FirebaseFirestore

    /**
     * Set in newInstance; decides whether the history label is shown and is passed to both the
     * adapter and the presenter.
     */
    private var isMyTweetsFragment = false

    private lateinit var tweetAdapter: TweetAdapter

    private var fragmentController: MainFragmentController? = null

    @InjectPresenter
    lateinit var presenter: TweetPresenter

    private val myWorldFragment: MyWorldFragment by lazy { MyWorldFragment.newInstance(this) }

    /**
     * Looked up by name at runtime, so the resource is resolved only when the player is first
     * needed.
     */
    private val resID: Int by lazy { resources.getIdentifier("receiving", "raw", context?.packageName) }

    /**
     * Created on the first playMusic call and then reused for each later one.
     */
    private val mediaPlayer: MediaPlayer by lazy { MediaPlayer.create(context, resID) }

    private lateinit var linlayoutManager: LinearLayoutManager

    private lateinit var scrollListener : EndlessRecyclerViewScrollListener

    /**
     * Injection runs in the constructor, so currentserId and database are set before Moxy calls
     * providePresenter, which reads both.
     */
    init {
        Injector.plusTweetComponent().inject(this)
    }

    companion object {

        const val TAG = "HOME_FRAGMENT"

        /**
         * The controllers and the mode are set as plain fields on the new instance after
         * construction.
         */
        fun newInstance(isMyTweetsFragment: Boolean, fragmentController: MainFragmentController? = null, baseFragmentController: BaseFragmentController? = null) =
            TweetFragment().apply {
                this.fragmentController = fragmentController
                this.baseFragmentController = baseFragmentController
                this.isMyTweetsFragment = isMyTweetsFragment
            }
    }

    /**
     * Like the other navigation methods, this forwards to the parent controller; a null controller
     * makes !! throw, which is caught, printed and recorded in Crashlytics instead of crashing.
     */
    override fun showSearchFragment() {
        try {
            fragmentController!!.showSearchFragment()
        } catch (Ex: Exception) {
            Ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Ex)
        }
    }

    override fun showChatFragment() {
        try {
            fragmentController!!.showChatFragment()
        } catch (Ex: Exception) {
            Ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Ex)
        }
    }

    override fun showFollowingFragment() {
        try {
            fragmentController!!.showFollowingFragment()
        } catch (Ex: Exception) {
            Ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Ex)
        }
    }

    override fun showMyWorldFragment() {
        try {
            fragmentController!!.showMyWorldFragment()
        } catch (Ex: Exception) {
            Ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Ex)
        }
    }

    override fun showHomeFragment() {
        TODO("not implemented")
    }

    override fun showStatisticsFragment() {
        TODO("not implemented")
    }

    override fun showProfileFragment(userId: String) {
        try {
            fragmentController!!.showProfileFragment(userId)
        } catch (Ex: Exception) {
            Ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Ex)
        }
    }

    override fun popStatisticsFragment() {
        TODO("not implemented")
    }

    override fun popFragment() {
        fragmentController!!.popFragment()
    }

    override fun playMusic() {
        mediaPlayer.start()
    }

    /**
     * Both add methods are presenter callbacks that pass the list straight to the adapter without
     * filtering it.
     */
    override fun addTweetsToStart(tweets: List<Tweet>) {
        tweetAdapter.addAllToStart(tweets)
    }

    override fun addTweetsToEnd(tweets: List<Tweet>) {
        tweetAdapter.addAllToEnd(tweets)
    }

    /**
     * Releases the DI component that the constructor's plusTweetComponent call created.
     */
    override fun clearComponent() { Injector.clearTweetComponent() }

    override fun updateView() {}

    override fun setUser(user: User) {}

    override fun setCountOfFollowers(size: Int) {}

    /**
     * The history label is made visible only in my-tweets mode; otherwise it keeps the visibility
     * set by the layout.
     */
    override fun setUp(view: View) {
        if (isMyTweetsFragment) view.findViewById<AppCompatTextView>(R.id.home_historic_textview).show()
        initRecyclerView(view)
    }

    override fun getLayoutId() = R.layout.fragment_home

    private fun initRecyclerView(view: View) {
        val layoutManager = LinearLayoutManager(context)
        linlayoutManager = layoutManager
        // Built before any tweet is requested; a tapped link opens in whichever app views it.
        tweetAdapter = TweetAdapter(context, this, isMyTweetsFragment) {
            var uri = Uri.parse(it)
            if (!(it.startsWith("http://") || it.startsWith("https://"))) {
                uri = Uri.parse("http://$it")
            }
            val websiteIntent = Intent(Intent.ACTION_VIEW, uri)
            // If no app can handle the intent nothing happens; if starting it still fails, the
            // user sees an error naming the link.
            if (websiteIntent.resolveActivity(context!!.packageManager) != null) {
                try {
                    startActivity(websiteIntent)
                } catch (e1: ActivityNotFoundException) {
                    e1.printStackTrace()
                    showError("Couldn't open $it")
                }
            }
        }
        // Requests the first page (0) once the adapter exists, so returned tweets have somewhere
        // to go even though the RecyclerView is wired up below.
        presenter.getListOfTweets(0)
        view.findViewById<TextView>(R.id.search).setOnClickListener {
            try {
                fragmentController!!.showSearchFragment()
            } catch (Ex: Exception) {
                Ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(Ex)
            }
        }
        view.findViewById<TextView>(R.id.profile).setOnClickListener {
            // Uses a safe call, so a null controller or an empty user id does nothing here, unlike
            // the search button.
            if (currentserId.isNotEmpty()) fragmentController?.showProfileFragment(currentserId)
        }

        view.findViewById<RecyclerView>(R.id.home_tweets_recyclerview).let {
            it.layoutManager = layoutManager
            it.adapter = this@TweetFragment.tweetAdapter
            // Every onLoadMore forwards the listener's page number to the same getListOfTweets
            // call used for the first page.
            scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    // The next page of the user's own tweets, appended after the last one
                    presenter.getListOfTweets(page)
                }
            }
            it.addOnScrollListener(scrollListener)
        }
    }


    override fun needProgress() = false

    override fun scrollToTop() {
        // view is null before onCreateView and after onDestroyView, so the safe calls make this a
        // no-op then.
        view?.findViewById<RecyclerView>(R.id.home_tweets_recyclerview)?.smoothScrollToPosition(0)
    }

    override fun hideMessage() {
        try {
            view?.findViewById<TextView>(R.id.messageText)?.visibility = View.GONE
        } catch (Ex: Exception) {
            Ex.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Resets presenter state while the view still exists, before the base class tears it down.
        presenter.reset()
        super.onDestroyView()
    }

    /**
     * Moxy calls this through the generated binder; the presenter gets the injected user id, the
     * database and the mode chosen in newInstance.
     */
    @ProvidePresenter
    fun providePresenter(): TweetPresenter {
        return TweetPresenter(currentserId, database, isMyTweetsFragment)
    }
}
