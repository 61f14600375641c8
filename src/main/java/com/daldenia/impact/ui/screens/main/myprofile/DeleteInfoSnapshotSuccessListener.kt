/*
 * Takes the user's private document and adds a deleted-users record with uid, username, the stored
 * email and the current time, handing the result to DeleteInfoAddSuccessListener, which deletes
 * the profile documents. Database and user come straight from PrivateFragment rather than through
 * a tweets listener.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.daldenia.impact.server.BRANCHES
import java.sql.Timestamp

class DeleteInfoSnapshotSuccessListener(val outer: PrivateFragment) :
    OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {

        try {
            // A null snapshot or missing data throws into the catch, which logs to Crashlytics; no
            // record is added and nothing is deleted.
            val document = snapshot!!.data!!
            val email = document["email"].toString()
            outer.database!!
                .collection(BRANCHES.USER_DELETED)
                .add(
                    mutableMapOf(
                        "userId" to outer.user.uid,
                        "username" to outer.user.username,
                        "userEmail" to email,
                        "dateDeleted" to Timestamp(System.currentTimeMillis())
                    )
                )
                .addOnSuccessListener(DeleteInfoAddSuccessListener(this))
                .addOnFailureListener(DeleteInfoAddFailureListener)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Erreur delete user private from ${outer.user.id}")
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

    }
}
