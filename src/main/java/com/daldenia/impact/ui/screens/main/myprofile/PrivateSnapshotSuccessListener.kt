/*
 * Third step of the account-deletion chain: takes the user's private document and adds a
 * deleted-users record with uid, username, the stored email and the current time, then passes on
 * to UserDeletedAddSuccessListener, which deletes the auth account and profile documents. Database
 * and user are reached three levels up, through the tweets and auth listeners to PrivateFragment.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.daldenia.impact.server.BRANCHES
import java.sql.Timestamp

class PrivateSnapshotSuccessListener(val outer: DeleteAccountTweetsListener) :
    OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {

        try {
            // A null snapshot or missing data throws into the catch, which logs it and ends the
            // chain here.
            val document = snapshot!!.data!!
            val email = document["email"].toString()
            outer.outer.outer.database!!
                .collection(BRANCHES.USER_DELETED)
                .add(
                    mutableMapOf(
                        "userId" to outer.outer.outer.user.uid,
                        "username" to outer.outer.outer.user.username,
                        "userEmail" to email,
                        "dateDeleted" to Timestamp(System.currentTimeMillis())
                    )
                )
                .addOnSuccessListener(UserDeletedAddSuccessListener(this))
                .addOnFailureListener(UserDeletedAddFailureListener)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Erreur delete user private from ${outer.outer.outer.user.id}")
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

    }
}
