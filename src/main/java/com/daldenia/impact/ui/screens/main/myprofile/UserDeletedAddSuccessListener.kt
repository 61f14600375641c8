/*
 * Last step of the account-deletion chain: after the deletion record is added, it deletes the
 * FirebaseUser held by the auth listener, then removes the profile documents, shows a toast and
 * restarts at SplashActivity. PrivateFragment is reached four levels up through the listener
 * chain.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.content.Intent
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.splash.SplashActivity

class UserDeletedAddSuccessListener(private val outer: PrivateSnapshotSuccessListener) :
    OnSuccessListener<DocumentReference> {
    override fun onSuccess(reference: DocumentReference?) {

        // The auth account goes first. The profile documents are deleted and the splash screen
        // opens only if that delete succeeds; otherwise the error toast is shown.
        outer.outer.outer.userAuth.delete().addOnCompleteListener {
            if (it.isSuccessful) {
                outer.outer.outer.outer.database!!.collection(BRANCHES.USER_PRIVATE).document(
                    outer.outer.outer.outer.user.uid).delete()

                outer.outer.outer.outer.database!!.collection(BRANCHES.USERS).document(
                    outer.outer.outer.outer.user.uid).delete()

                Toast.makeText(outer.outer.outer.outer.context, "User deleted Succesful!", Toast.LENGTH_SHORT)
                    .show()
                val intent = Intent()
                // The fragment's context must still be attached when the callback runs, or the !!
                // throws.
                intent.setClass(outer.outer.outer.outer.context!!, SplashActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the splash
                // screen starts a fresh task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                outer.outer.outer.outer.startActivity(intent)
            } else {
                Toast.makeText(outer.outer.outer.outer.context, "Error", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
