/*
 * Holds the avatar picked on the profile settings screen and saves it. save uploads the image to
 * avatars/avatar-<uid> in Firebase Storage, fetches its download URL, then writes that URL to the
 * avatar field of the user's document in BRANCHES.USERS. Progress is shown before the upload and
 * hidden on success, and a failure at any step hides it with an error message.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.StorageReference
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import moxy.InjectViewState

@InjectViewState
class SettingProfilePresenter(
    auth: FirebaseAuth,
    database: FirebaseFirestore,
    val storageReference: StorageReference
) : BasePresenter<SettingProfileView>(auth, database) {

    /**
     * The setter drops null, so after one photo is picked this property cannot be cleared, and the
     * null check in save only matters before the first pick.
     */
    var avatar: Uri? = null
        set(value) {
            if (value != null) {
                field = value
            }
        }

    override fun onBackPressed() {
        viewState.popFragment()
    }

    fun save() {
        val photo = this.avatar
        if (photo == null) {
            viewState.showError("Pick a photo")
        } else {
            showProgress()
            val imageName = "avatar-${auth.currentUser?.uid}"
            val fileRef = storageReference.child("avatars").child(imageName)
            fileRef.putFile(photo)
                .addOnSuccessListener { _ ->
                    fileRef.downloadUrl.addOnSuccessListener { uri ->
                        database.collection(BRANCHES.USERS).document(auth.currentUser!!.uid).update(mapOf(
                            "avatar" to uri.toString()
                        )).addOnSuccessListener {
                            hideProgress()
                        }.addOnFailureListener {
                            hideProgressWithError("Couldn't save your profile, try again")
                            // If the Firestore write fails, the uploaded file is deleted, so
                            // storage does not keep an avatar that the profile does not point to.
                            storageReference.child("avatars/$imageName").delete()
                        }
                    }.addOnFailureListener {
                        hideProgressWithError("Couldn't save your profile, try again")
                    }
                }
                .addOnFailureListener {
                    hideProgressWithError("Couldn't save your profile, try again")
                }
        }
    }
}
