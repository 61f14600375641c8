/*
 * Finishes a block between the signed-in user and homeProfile.currentUserId once a USER_BLOCKED
 * lookup returns. If nothing was found, it adds a new document keyed by usersConcatenated.
 * Otherwise it adds currentUserId to the first match's usersBlocked array. Either way it then
 * fires three queries: follow records in each direction, and unarchived chats for the pair. Their
 * results go to listener classes that receive this object and reach the profile through profile.
 * None of these calls waits for the one before it.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class BlockUserListener(
    private val homeProfile: HomeProfile,
    private val usersConcatenated: String
) : OnSuccessListener<QuerySnapshot> {
    // The profile the follow-up listeners act on.
    val profile: HomeProfile get() = homeProfile

    /**
     * Chooses the New* or Updated* listener set by whether the lookup found a document; both sets
     * get identical queries.
     */
    override fun onSuccess(documentSnapshots: QuerySnapshot) {
        if (documentSnapshots.isEmpty) {
            val userBlocked = homeProfile.database!!.collection(BRANCHES.USER_BLOCKED)
            val map: MutableMap<String, Any?> = LinkedHashMap()
            // usersConcatenated holds the pair key, the same key that is used to query CHATS below.
            map["usersConcatenated"] = usersConcatenated
            // arrayUnion only adds the id if it is absent, so blocking twice leaves one entry.
            map["usersBlocked"] = FieldValue.arrayUnion(homeProfile.currentUserId)
            // The write's task is not awaited, so the queries below run alongside it.
            userBlocked.add(map)

            val followers = homeProfile.database!!.collection(BRANCHES.FOLLOWERS)
            // Finds records where the signed-in user follows currentUserId.
            followers.whereEqualTo("userId", homeProfile.currentUserId)
                .whereEqualTo("followerId", homeProfile.auth!!.currentUser!!.uid)
                .get().addOnSuccessListener(NewBlockDeleteFollowingListener(this))
                .addOnFailureListener(
                    NewBlockDeleteFollowingFailureListener
                )

            val followers2 = homeProfile.database!!.collection(BRANCHES.FOLLOWERS)
            // Reverse direction: currentUserId following the signed-in user.
            followers2.whereEqualTo("userId", homeProfile.auth!!.currentUser!!.uid)
                .whereEqualTo("followerId", homeProfile.currentUserId)
                .get().addOnSuccessListener(NewBlockDeleteFollowerListener(this))
                .addOnFailureListener(
                    NewBlockDeleteFollowerFailureListener
                )

            val chats = homeProfile.database!!.collection(BRANCHES.CHATS)
            // Only chats of this pair that are not already archived are passed on.
            chats.whereEqualTo("usersConcatenated", usersConcatenated).whereEqualTo("isArchived", false)
                .get().addOnSuccessListener(NewBlockArchiveChatListener(this))
                .addOnFailureListener(
                    NewBlockArchiveChatFailureListener
                )
        } else {
            val userBlocked = homeProfile.database!!.collection(BRANCHES.USER_BLOCKED)
            // first() cannot throw here since the result is non-empty; with several matches only
            // the first document is updated.
            userBlocked.document(documentSnapshots.documents.first()!!.id)
                .update("usersBlocked", FieldValue.arrayUnion(homeProfile.currentUserId))

            val followers = homeProfile.database!!.collection(BRANCHES.FOLLOWERS)
            followers.whereEqualTo("userId", homeProfile.currentUserId)
                .whereEqualTo("followerId", homeProfile.auth!!.currentUser!!.uid)
                .get().addOnSuccessListener(UpdatedBlockDeleteFollowingListener(this))
                .addOnFailureListener(
                    UpdatedBlockDeleteFollowingFailureListener
                )

            val followers2 = homeProfile.database!!.collection(BRANCHES.FOLLOWERS)
            followers2.whereEqualTo("userId", homeProfile.auth!!.currentUser!!.uid)
                .whereEqualTo("followerId", homeProfile.currentUserId)
                .get().addOnSuccessListener(UpdatedBlockDeleteFollowerListener(this))
                .addOnFailureListener(
                    UpdatedBlockDeleteFollowerFailureListener
                )

            val chats = homeProfile.database!!.collection(BRANCHES.CHATS)
            chats.whereEqualTo("usersConcatenated", usersConcatenated).whereEqualTo("isArchived", false)
                .get().addOnSuccessListener(UpdatedBlockArchiveChatListener(this))
                .addOnFailureListener(
                    UpdatedBlockArchiveChatFailureListener
                )
        }
    }
}
