package com.daldenia.impact.ui.screens.main.myprofile

import android.view.View
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.R
import com.daldenia.impact.server.BRANCHES

/**
 * Real-time compound listener on USER_BLOCKED collection for both directions
 * (the viewer blocked the profile owner OR the profile owner blocked the viewer).
 * Updates chat button and follow button visibility accordingly.
 */
internal class FollowStatusListener(private val initializer: InitializeSuccessListener) :
    OnSuccessListener<QuerySnapshot> {

    override fun onSuccess(docsSnapshot: QuerySnapshot) {
        // Update follow state based on existing follow subscription
        if (!docsSnapshot.isEmpty) {
            // profile.user.follow is kept in step with the button so the unblocked branch below can
            // restore the right state.
            initializer.profile.user.follow = true
            initializer.profile.displayUnfollow()
        } else {
            initializer.profile.user.follow = false
            initializer.profile.displayFollow()
        }

        // Build sorted concatenated user key
        val ids = ArrayList<String>()
        ids.add(initializer.profile.currentUserId)
        ids.add(initializer.profile.auth!!.currentUser!!.uid)
        var usersConcatenated = ""
        // Sorting gives both users the same key whoever is viewing. For ids "b7" and "a3" the key
        // is "a3-b7".
        ids.sort()
        for (id in ids) {
            usersConcatenated = "$usersConcatenated$id-"
        }
        // With two ids the key always ends in "-", so this trim always runs.
        if (usersConcatenated.endsWith("-")) {
            usersConcatenated = usersConcatenated.substring(0, usersConcatenated.length - 1)
        }

        // Direction 1: has the viewer blocked the profile owner?
        // Both registrations are kept on the profile, which removes them in onDestroy.
        val userBlocked = initializer.profile.database!!.collection(BRANCHES.USER_BLOCKED)
        initializer.profile.registrations += userBlocked.whereEqualTo("usersConcatenated", usersConcatenated)
            .whereArrayContains("usersBlocked", initializer.profile.currentUserId)
            .addSnapshotListener(object : EventListener<QuerySnapshot?> {
                override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                    // On error the listener returns and leaves the buttons unchanged.
                    if (error != null) return
                    if (!value!!.isEmpty) {
                        // The loop body ignores the snapshot, so any number of documents gives the
                        // same result as one.
                        for (snapshot in value.getDocuments()) {
                            try {
                                initializer.profile.btnChat?.setVisibility(View.GONE)
                                initializer.profile.btnFollow?.setBackgroundResource(R.drawable.btnunsubscribe)
                                initializer.profile.btnFollow?.setTextColor(
                                    initializer.profile.resources.getColor(R.color.grey_unsub)
                                )
                                initializer.profile.btnFollow?.setText(initializer.profile.getString(R.string.unblock))
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } else {
                        // No block from this direction, so the button is restored from the follow
                        // flag set above.
                        if (!initializer.profile.user.follow) {
                            initializer.profile.displayFollow()
                        } else {
                            initializer.profile.displayUnfollow()
                        }
                        initializer.profile.userUnBlocked()
                    }
                }
            })

        // Direction 2: did the profile owner block the current user?
        val userBlocked2 = initializer.profile.database!!.collection(BRANCHES.USER_BLOCKED)
        initializer.profile.registrations += userBlocked2.whereEqualTo("usersConcatenated", usersConcatenated)
            .whereArrayContains("usersBlocked", initializer.profile.auth!!.currentUser!!.uid)
            .addSnapshotListener(object : EventListener<QuerySnapshot?> {
                override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                    if (error != null) return
                    if (!value!!.isEmpty) {
                        for (snapshot in value.getDocuments()) {
                            try {
                                initializer.profile.btnChat?.setVisibility(View.INVISIBLE)
                                initializer.profile.btnFollowLinear?.setVisibility(View.INVISIBLE)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            })
    }
}
