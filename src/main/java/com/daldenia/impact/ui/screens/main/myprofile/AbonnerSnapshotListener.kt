/*
 * When a query returns no documents and a user is signed in, it loads that user's USERS record and
 * passes it to AbonnerUserListener, which reaches profile through this instance.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class AbonnerSnapshotListener(val profile: HomeProfile) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        if (snapshot!!.isEmpty) {
            if (profile.auth!!.currentUser != null) {
                profile.database?.collection(BRANCHES.USERS)!!.document(profile.auth!!.currentUser!!.uid)
                    .get()
                    .addOnSuccessListener(AbonnerUserListener(this))
            }
        }
    }
}
