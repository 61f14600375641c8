/*
 * Turns the signed-in user's record into a FOLLOWERS entry for listener.profile.user. Once that
 * write succeeds, it posts the profile user's welcomeImpact text to TWEETS, addressed to the new
 * follower. All database and auth access goes through the shared listener.profile.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import java.util.Date

class AbonnerUserListener(private val listener: AbonnerSnapshotListener) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {
        // toObject yields null for a missing document, and then nothing is written.
        val user = snapshot!!.toObject(User::class.java)
        if (user != null) {
            // A null or blank thumbnail becomes an empty string, because the map's Any values
            // cannot hold null.
            val userAvatarThumbnail = if (user.avatarThumbnail.isNullOrBlank()) "" else user.avatarThumbnail
            // The map is built before add is called, so a null in any !! field throws here and no
            // follower entry is written.
            listener.profile.database
                ?.collection(BRANCHES.FOLLOWERS)!!
                .add(mutableMapOf<String, Any>("date" to Date(), "followerId" to listener.profile.auth!!.currentUser!!.uid, "userId" to listener.profile.user.uid!!, "avatarThumbnail" to userAvatarThumbnail!!, "username" to user.username!!, "name" to user.name!!, "isCertified" to user.isCertified!!))
                .addOnSuccessListener {
                    // Exceptions raised while the welcome post is built or sent are printed and
                    // recorded in Crashlytics instead of escaping the callback.
                    try {
                        if (!listener.profile.user.welcomeImpact.equals("")) {
                            // Using arrayUnion with the follower's uid makes destinationUsersId
                            // contain that uid.
                            listener.profile.database?.collection(BRANCHES.TWEETS)!!
                                .add(
                                    mutableMapOf<String, Any>(
                                        "date" to Date(),
                                        "ownerId" to listener.profile.currentUserId,
                                        "content" to listener.profile.user.welcomeImpact!!,
                                        "destinationUsersId" to FieldValue.arrayUnion(listener.profile.auth!!.currentUser!!.uid),
                                        "isWelcomeImpact" to true
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
        }
    }
}
