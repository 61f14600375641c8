/*
 * Loads tweets from Firestore, attaches each tweet's owner and pushes them to a Moxy TweetView. In
 * feed mode the constructor registers a live snapshot listener on tweets addressed to the current
 * user. In own-tweets mode the caller pages through the user's tweets with getListOfTweets, which
 * keeps the last loaded tweet as a cursor. Both paths pass document ids to getTweets. getTweets
 * fetches the tweets, then their distinct owners, and adds the result to the start or end of the
 * view's list.
 */
package com.daldenia.impact.ui.screens.main.impact

import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.model.Tweet
import com.daldenia.impact.model.User
import com.daldenia.impact.model.UserTweet
import com.daldenia.impact.server.BRANCHES
import moxy.InjectViewState
import moxy.MvpPresenter
import java.util.Calendar

@InjectViewState
class TweetPresenter(currentUserId: String, val database: FirebaseFirestore, val myTweetsFragment: Boolean) : MvpPresenter<TweetView>() {
    /**
     * The cutoff is one day before the presenter was built and stays fixed for its lifetime, so
     * both queries only return tweets dated at or after that moment.
     */
    val date: Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -1)
    }
    val feedQuery =
            database.collection(BRANCHES.TWEETS)
                    .whereArrayContains("destinationUsersId", currentUserId)
                    .whereGreaterThanOrEqualTo("date", date.time).orderBy("date", Query.Direction.DESCENDING)


    /**
     * Returns pages of up to SIZE_OF_PAGE (25) of the user's tweets, newest first; later pages
     * continue from the cursor via startAfter on the ordered date.
     */
    val myTweetsQuery = database.collection("tweets").whereEqualTo("ownerId", currentUserId)
            .whereGreaterThanOrEqualTo("date", date.time).orderBy("date", Query.Direction.DESCENDING)
            .limit(SIZE_OF_PAGE)

    private var lastCurrentUserTweet: Tweet? = null
    private var lastUserTweet: UserTweet? = null
    /**
     * Marks the first snapshot the feed listener receives, whose tweets are appended rather than
     * prepended; it is cleared after every non-error snapshot and set again in onDestroy.
     */
    private var isFirstLaunch = true
    private var queryTweetsListener: ListenerRegistration? = null

    lateinit var user: User

    init {
        if (!myTweetsFragment) {
            queryTweetsListener = feedQuery
                    .addSnapshotListener(EventListener<QuerySnapshot> { snapshot, e ->
                        if (e != null) {
                            // Errors are dropped, and isFirstLaunch is left unchanged.
                            return@EventListener
                        }
                        // Only ADDED changes are loaded: the first snapshot reports every matching
                        // document as ADDED, and later ones report only new arrivals.
                        if (!snapshot!!.isEmpty) {
                            val list = snapshot.documentChanges.filter {
                                it.type == DocumentChange.Type.ADDED
                            }
                            val last = snapshot.last().toObject(UserTweet::class.java)
                            if (lastUserTweet == null)
                                lastUserTweet = last

                            // The initial batch arrives in descending date order and goes to the
                            // end of the list; later live arrivals are newer and go to the start.
                            if (isFirstLaunch)
                                getTweets(mapFirebaseObjectToListOfTweetId(list), true)
                            else
                                getTweets(mapFirebaseObjectToListOfTweetId(list))
                        }
                        isFirstLaunch = false
                    })
        }
    }

    fun getListOfTweets(page: Int) {
        // Page 0 in feed mode requests nothing here, because the snapshot listener fills the feed.
        if (page == 0) {
            if (myTweetsFragment) {
                myTweetsQuery
                        .get()
                        .addOnSuccessListener { snapshot ->

                            if (!snapshot.isEmpty) {
                                lastCurrentUserTweet = snapshot.documents.last().toObject(Tweet::class.java)

                                // No putAtTheEnd flag is passed, so the first page is added to the
                                // start of the list.
                                getTweets(snapshot.documents.map {
                                    it.id
                                })
                            }
                        }
            }
        } else if (myTweetsFragment) {
            // Nothing is requested without a cursor from an earlier page, and an empty page leaves
            // the cursor unchanged.
            if (lastCurrentUserTweet != null)
                myTweetsQuery
                        .startAfter(lastCurrentUserTweet?.date)
                        .get()
                        .addOnSuccessListener { snapshot ->

                            if (!snapshot.isEmpty) {
                                lastCurrentUserTweet = snapshot.documents.last().toObject(Tweet::class.java)

                                // Older tweets go after the ones already shown.
                                getTweets(snapshot.documents.map {
                                    it.id
                                }, true)
                            }
                        }
        }
    }

    private fun mapFirebaseObjectToListOfTweetId(changes: List<DocumentChange>): List<String> {
        val listOfIds = mutableListOf<String>()

        for (change in changes) {
            listOfIds.add(change.document.id)
        }

        return listOfIds
    }

    private fun getTweets(tweetsId: List<String>, putAtTheEnd: Boolean = false, needToPlayMusicOnLastTweet: Boolean = false) {
        Log.i("tweets", tweetsId.toString())

        // Starts one read per id in parallel; whenAll waits for all of them before any tweet is
        // mapped.
        val tasks = tweetsId.map {
            database.collection(BRANCHES.TWEETS).document(it).get()
        }
        Log.i("tweets", tasks.toString())


        Log.i("tweets", tasks.toString())
        Tasks.whenAll(tasks).addOnSuccessListener {
            try {
                val tweets = tasks.map { it.result!!.toObject(Tweet::class.java) }
                // Each owner's user document is read once, even if that owner wrote several tweets
                // in this batch.
                val uniqueList: List<Tweet?> = tweets.distinctBy { it!!.ownerId }

                val tasksOfUsers = uniqueList.map {
                    database.collection(BRANCHES.USERS).document(it!!.ownerId).get()
                }
                Log.i("Users", tasksOfUsers.toString())
                Log.i("Users", tasksOfUsers.toString())
                Tasks.whenAll(tasksOfUsers).addOnSuccessListener {
                    // Tweets are rebuilt from the same finished tasks, so these objects, not the
                    // ones from the outer block, receive their user.
                    val tweets = tasks.map { it.result!!.toObject(Tweet::class.java) }
                    val users = tasksOfUsers.map { it.result!!.toObject(User::class.java) }

                    for (tweet in tweets) {
                        try {
                            val ownerId = tweet!!.ownerId
                            // Matches each tweet to its owner by uid. If no user matches, first
                            // throws, the exception is recorded, and the tweet is still shown
                            // without an assigned user.
                            tweet.user = users.first {
                                ownerId == it!!.uid
                            }
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                            e.printStackTrace()
                        }
                    }
                    viewState.hideMessage()
                    if (putAtTheEnd) {
                        viewState.addTweetsToEnd(tweets)
                    } else
                        viewState.addTweetsToStart(tweets)
                }
            } catch (e: Exception) {
                // Catches failures while mapping tweets and starting the user reads; the inner
                // user callback runs later and is outside this try.
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }


    fun reset() {
        lastUserTweet = null
    }

    override fun onDestroy() {
        queryTweetsListener?.remove()
        isFirstLaunch = true
        super.onDestroy()
    }

    companion object {
        private const val SIZE_OF_PAGE = 25L
    }
}
