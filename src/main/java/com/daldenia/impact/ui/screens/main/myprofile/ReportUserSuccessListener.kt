/*
 * Singleton Firestore success callback for tasks that produce a DocumentReference, which it
 * accepts as nullable.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference

object ReportUserSuccessListener : OnSuccessListener<DocumentReference> {
    override fun onSuccess(documentReference: DocumentReference?) {
    }
}
