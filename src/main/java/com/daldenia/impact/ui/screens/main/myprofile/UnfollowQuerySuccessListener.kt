/*
 * Completes an unfollow started by FollowClickListener. Given the followers query result, it
 * deletes the first matching document. Once the delete succeeds, it refreshes the follow button
 * and clears user.follow.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

internal class UnfollowQuerySuccessListener(private val click: FollowClickListener) :
    OnSuccessListener<QuerySnapshot?> {
    override fun onSuccess(queryDocumentSnapshots: QuerySnapshot?) {
        try {
            // Unfollow
            if (!queryDocumentSnapshots!!.documents.isEmpty()) {
                click.profile.database!!.collection(BRANCHES.FOLLOWERS)
                    .document(queryDocumentSnapshots.documents.first().id)
                    .delete()
                    .addOnSuccessListener {
                        // Runs only after the delete succeeds, so the screen never shows
                        // unfollowed while the link still exists.
                        click.profile.displayFollow()
                        click.profile.user.follow = false
                    }
                    .addOnFailureListener(UnfollowFailureListener)
            }
        } catch (e: Exception) {
            // Any exception here, such as a null snapshot, is printed and reported to Crashlytics
            // instead of crashing the app.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
