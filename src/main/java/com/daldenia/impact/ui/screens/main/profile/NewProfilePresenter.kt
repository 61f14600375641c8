/*
 * Presenter for the profile-setup screen, backed by Firestore, Firebase Storage and Crashlytics.
 * On construction it loads the signed-in user's document and hands it to the view. checkUsername
 * toggles a uniqueness icon and a button from an exact-match query. save validates and parses the
 * input, then takes one of two write paths. The avatar path uploads a full image and a thumbnail
 * before writing. Both paths update the public user document first and the private birthdate
 * document second, ending in hideProgress or hideProgressWithError.
 */
package com.daldenia.impact.ui.screens.main.profile

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.daldenia.impact.R
import com.daldenia.impact.helper.Tools
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import com.daldenia.impact.ui.screens.authorization.profile.NewProfileView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import moxy.InjectViewState

@InjectViewState
class NewProfilePresenter(auth: FirebaseAuth, database: FirebaseFirestore, var storageReference: StorageReference, val context: Context): BasePresenter<NewProfileView>(auth, database) {

	/**
	 * A null assignment is ignored, so once an avatar is chosen it cannot be cleared; each
	 * non-null value is also pushed to the view.
	 */
	var avatar: Uri? = null
	set(value) {
		if (value != null) {
			field = value
			viewState.setAvatar(value)
		}
	}

	init {
		// Runs at construction and needs a signed-in user: with none, currentUser!! throws, and
		// the exception is recorded rather than propagated.
		try {
			database.collection(BRANCHES.USERS).document(auth.currentUser!!.uid).get().addOnSuccessListener {
				viewState.setUser(it.toObject(User::class.java)!!)
			}.addOnFailureListener {

			}
		}
		catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
			e.printStackTrace()
		}
	}

	override fun onBackPressed() {
		viewState.popFragment()
	}

	/**
	 * An empty query result means no user holds that exact username, so the name is shown as
	 * unique and the button appears; on query failure the button's visibility is left as it was.
	 */
	fun checkUsername(username: String, button: RelativeLayout) {
		if (username.isNotEmpty()) {
			database.collection(BRANCHES.USERS).whereEqualTo("username", username).get().addOnSuccessListener {
				if (it.isEmpty) {
					viewState.showUniqueUsernameImage()
					button.visibility = View.VISIBLE
				}
				else {
					viewState.hideUniqueUsernameImage()
					button.visibility = View.INVISIBLE
				}
			}.addOnFailureListener {
				viewState.hideUniqueUsernameImage()
				viewState.showError("Can't find now username")
			}
		}
		else {
			viewState.hideUniqueUsernameImage()
		}
	}

	fun save(displayname: String, birthdate: String) {
		// Birthdate is checked before the name, so if both are empty only the birthday error is
		// shown.
		if (birthdate.isEmpty()) {
			viewState.showError(R.string.error_birthday_empty)
			return
		}

		if (displayname.isEmpty()) {
			viewState.showError(R.string.error_empty_username)
			return
		}

		showProgress()

		// Parses in the device's default time zone, so "1990-05-14" becomes local midnight of that
		// day; on a parse failure the current date is kept instead.
		val formatter = SimpleDateFormat("yyyy-MM-dd")
		var convertedCurrentDate = Date()

		try {
			convertedCurrentDate = formatter.parse(birthdate)
		}
		catch (e: ParseException) {
			e.printStackTrace()
		}

		// Reading calendar.time back returns the same instant that was set, so date equals the
		// parsed value.
		val calendar = Calendar.getInstance()
		calendar.timeZone = TimeZone.getTimeZone("UTC")
		calendar.time = convertedCurrentDate
		val date = calendar.time

		// The avatar is set only through the setter, so null here means the user never picked an
		// image.
		if (avatar == null) {
			FirebaseCrashlytics.getInstance().log("avatar is null")
			storeDisplayNameAndBirthdate(displayname, date)
		}
		else {
			FirebaseCrashlytics.getInstance().log("avatar is not null")
			storeAvatarAndDisplayNameAndBirthdate(displayname, date)
		}
	}

	fun storeAvatarAndDisplayNameAndBirthdate(displayname: String, birthdate: Date) {
		try {
			// Both resizes read the same Uri; any failure here is caught by the outer catch and
			// reported through hideProgressWithError.
			val file = Tools.resize(context, avatar!!)
			val thumb_file = Tools.resizeForThumbnail(context, avatar!!)

			// The object names depend only on the uid, so a later upload writes over the same
			// storage paths.
			val imageName = "avatar-${auth.currentUser?.uid}"
			val thumbnailName = "avatar-${auth.currentUser?.uid}-thumbnail"

			// Replaces the constructor-supplied reference with the "Storage" root before building
			// child paths.
			storageReference = FirebaseStorage.getInstance().getReference("Storage")

			val fileRef = storageReference.child("avatars").child(imageName)

			// Upload the full-size avatar, then the thumbnail, then store both download URLs
			fileRef.putFile(file).continueWithTask {
				// Rethrowing makes the continuation task fail, so the completion listener below
				// takes its else branch instead of reading a URL.
				if (!it.isSuccessful) {
					it.exception?.let { exception ->
						throw exception
					}
				}

				fileRef.downloadUrl
			}.addOnCompleteListener {
				if (it.isSuccessful) {
					// Full-size download URL, kept for the combined document update after the
					// thumbnail finishes.
					val photo = it.result

					val thumbnailRef = storageReference.child("avatars").child(thumbnailName)

					thumbnailRef.putFile(thumb_file).continueWithTask { thumbnailRequestTask ->
						if (!thumbnailRequestTask.isSuccessful) {
							thumbnailRequestTask.exception?.let { exception ->
								throw exception
							}
						}

						thumbnailRef.downloadUrl
					}.addOnCompleteListener { task ->
						if (task.isSuccessful) {
							val imageThumbnailPath = task.result

							// The avatar, name and thumbnail URL are written in one update call,
							// so they change together.
							database.collection(BRANCHES.USERS).document(auth.currentUser!!.uid).update(mapOf(
								Pair("avatar", photo.toString()),
								Pair("name", displayname),
								Pair("avatarThumbnail", imageThumbnailPath.toString())
							)).addOnSuccessListener {
								database.collection(BRANCHES.USER_PRIVATE).document(auth.currentUser!!.uid).update("dateOfBirthday", birthdate).addOnSuccessListener {
									hideProgress()
									viewState.showMainActivity()
								}.addOnFailureListener {
									hideProgressWithError("Couldn't save your profile, try again")
									thumbnailRef.delete()
									FirebaseCrashlytics.getInstance().recordException(it)
								}
							}.addOnFailureListener {
								hideProgressWithError("Couldn't save your profile, try again")
								thumbnailRef.delete()
								FirebaseCrashlytics.getInstance().recordException(it)
							}
						}
						else {
							hideProgressWithError("Couldn't save your profile, try again")
						}
					}
				}
				else {
					hideProgressWithError("Couldn't save your profile, try again")
				}
			}
		}
		catch (e: Exception) {
			// Catches only synchronous failures in this method; errors raised inside the
			// asynchronous listeners are not routed here.
			hideProgressWithError("Couldn't save your profile, try again")
			FirebaseCrashlytics.getInstance().recordException(e)
			e.printStackTrace()
		}
	}

	fun storeDisplayNameAndBirthdate(displayname: String, birthdate: Date) {
		// The birthdate write starts only after the name update succeeds, so a failure in the
		// second step leaves the new name already stored.
		database.collection(BRANCHES.USERS).document(auth.currentUser!!.uid).update(mapOf(Pair("name", displayname))).addOnSuccessListener {
			database.collection(BRANCHES.USER_PRIVATE).document(auth.currentUser!!.uid).update("dateOfBirthday", birthdate).addOnSuccessListener {
				hideProgress()
				viewState.showMainActivity()
			}.addOnFailureListener {
				hideProgressWithError("Couldn't save your profile, try again")
				FirebaseCrashlytics.getInstance().recordException(it)
			}
		}.addOnFailureListener {
			hideProgressWithError("Couldn't save your profile, try again")
			FirebaseCrashlytics.getInstance().recordException(it)
		}
	}
}
