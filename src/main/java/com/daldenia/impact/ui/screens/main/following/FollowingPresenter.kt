/*
 * Loads, filters and removes the users the current user follows, driving a Moxy view through its
 * viewState. getFollowing pages through follow records ten at a time, fetches each followed user's
 * profile and appends the results to listUsers. That list is both the paging cursor and the source
 * for local username filtering. removeFollowing deletes one follow record and keeps the list in
 * step, and the other methods pass toolbar actions on to the view.
 */
package com.daldenia.impact.ui.screens.main.following

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.model.Follow
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class FollowingPresenter(val currentUserId: String,
                         val database: FirebaseFirestore)
    : MvpPresenter<FollowingView>() {

    /**
     * Every profile loaded so far, in page order; its last entry's uid decides where the next page
     * starts.
     */
    private var listUsers: MutableList<User> = mutableListOf()
    private var listOfFollowingUsers: List<String> = mutableListOf()
    private var page = 0
    val handler: Handler by lazy { Handler() }

    /**
     * The first page is requested as soon as the presenter is built, before any view action.
     */
    init {
        getFollowing()
    }

    fun getFollowing() {

        var query = database.collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("followerId", currentUserId)
            .orderBy("userId")

        // Continue after the last loaded user
        if (listUsers.size != 0) {
            // The cursor value is matched against the userId ordering, so a page ending with uid
            // "u9" makes the next query begin at the first follow record whose userId sorts after
            // "u9".
            query = database.collection(BRANCHES.FOLLOWERS)
                .whereEqualTo("followerId", currentUserId)
                .orderBy("userId").startAfter(listUsers[listUsers.size - 1].uid)
        }

        query
            .limit(10)
            .get()
            .addOnSuccessListener { snapshot ->
                try {
                    // For a one-time get, every returned document is reported as an added change,
                    // so this makes one profile fetch per follow record in the page.
                    val tasks = snapshot.documentChanges.map {
                        database.collection(BRANCHES.USERS)
                            .document(it.document.toObject(Follow::class.java).userId)
                            .get()
                    }

                    // This runs only once every profile fetch has succeeded. If any fetch fails,
                    // this page adds nothing, and the loader is hidden so paging can go on.
                    Tasks.whenAll(tasks).addOnSuccessListener {
                        val listLocal = mutableListOf<User>()

                        // The tasks keep the order of the query results, so listLocal keeps the
                        // userId order.
                        tasks.forEach { task ->
                            val user = task.result!!.toObject(User::class.java)
                            // A profile document that does not exist converts to null and is
                            // dropped, so a page can add fewer than ten users.
                            user?.let { listLocal.add(it) }
                        }

                        viewState.loaderOut()

                        listUsers.addAll(listLocal)
                        viewState.setLoadingToFalse()
                        viewState.addUsers(listLocal)
                    }.addOnFailureListener {
                        viewState.loaderOut()
                        viewState.setLoadingToFalse()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
            }.addOnFailureListener {
                viewState.loaderOut()
                viewState.setLoadingToFalse()
            }
    }

    fun onBackIconPressed(context: Context) {
        // The caller must pass an Activity, or this cast throws.
        val activity = context as Activity

        activity.runOnUiThread {
            // The pop is delayed by one second, so the HomeProfile launch below is issued first.
            Handler().postDelayed({
                viewState.popFragment()
            }, 1000)

            val intent = Intent(context, HomeProfile::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }
    }

    // The toolbar's statistics button opens the follower statistics.
    fun onStatisticsIconPressed() {
        viewState.showStatisticsFragment()
    }

    fun getAllUsers(page: Int) {
        viewState.addUsers(listUsers)
    }

    fun getListUsers(username: String) {
        if (username.isNotEmpty()) {
            // Matching is a case-insensitive substring test, so "an" keeps "Daniel" and "ANNA".
            val listChecked = listUsers.filter {
                it.username.contains(username, true)
            }
            viewState.setUsers(listChecked)
        } else {
            // An empty query restores the full cached list.
            viewState.setUsers(listUsers)
        }
    }


    /**
     * Only the first follow record matching this pair is deleted, and nothing happens when none is
     * found.
     */
    fun removeFollowing(userId: String) {

        database
            .collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("followerId", currentUserId)
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener {snapshot ->
                if (snapshot.documents.isNotEmpty()) {
                    database
                        .collection(BRANCHES.FOLLOWERS)
                        .document(snapshot.documents.first().id)
                        .delete()
                        .addOnSuccessListener {
                            // Also dropped from the cache, so the next filter does not bring it back.
                            listUsers.removeAll { it.uid == userId }
                            viewState.removeUser(userId)
                        }.addOnFailureListener { exception ->
                            exception.printStackTrace()
                        }
                }
            }.addOnFailureListener { exception ->
                exception.printStackTrace()
            }


    }

    fun removeUsernameButtonClick() {
        viewState.setEmptyUsername()
    }

}
