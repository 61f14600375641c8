/*
 * Fills the profile screen from a fetched user document. It converts the snapshot to a User,
 * stores it on the profile, then sets the avatar, username, display name, location, biography and
 * an underlined website text. It wires the website text and the social button to link listeners,
 * shows the animated certified badge for certified users and hides chat for users who refuse
 * messages. Last, it queries the followers collection for a link from the signed-in user to this
 * user, and FollowStatusListener handles the result. FollowClickListener later reads the
 * profile.user set here.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.daldenia.impact.R
import com.daldenia.impact.loadImage
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import org.json.JSONArray
import org.json.JSONObject

internal class InitializeSuccessListener(val profile: HomeProfile) :
    OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
        // Set the User object
        profile.user = documentSnapshot.toObject(User::class.java)!!

        // Set the image
        if (profile.user.avatar != null) {
            // Falls back to the placeholder avatar both as the loading placeholder and when no
            // avatar is set.
            loadImage(profile.userImageHome!!, profile.user.avatar!!, R.drawable.ic_placeholder_avatar)
        } else {
            profile.userImageHome!!.setImageResource(R.drawable.ic_placeholder_avatar)
        }

        // Set the name
        if (TextUtils.isEmpty(profile.user.username)) {
            profile.txtName?.text = ""
        } else {
            // For example, username anna shows as @anna.
            profile.txtName?.text = "@" + profile.user.username
        }

        // Set the display name
        if (TextUtils.isEmpty(profile.user.name)) {
            profile.txtDisplayName?.text = ""
        } else {
            profile.txtDisplayName?.text = profile.user.name
        }

        // Set the location
        if (TextUtils.isEmpty(profile.user.location)) {
            profile.txtLocation?.text = ""
        } else {
            profile.txtLocation?.text = profile.user.location
        }

        // Set the biography
        if (TextUtils.isEmpty(profile.user.biography)) {
            profile.txtBiography?.text = ""
        } else {
            profile.txtBiography?.text = profile.user.biography
        }

        val textWebsite = "profiles.example/${profile.user.username}"
        val content = SpannableString(textWebsite)
        // Underlines the whole string, from index 0 to its length, with no span flags.
        content.setSpan(UnderlineSpan(), 0, textWebsite.length, 0)
        profile.txtWebsite?.text = content

        // Listeners get this object rather than the profile, so they reach the profile through it.
        profile.txtWebsite?.setOnClickListener(ProfileLinkClickListener(this))

        val jsonSocial = JSONObject()
        jsonSocial.put("id", profile.user.uid)
        jsonSocial.put("username", profile.user.username)
        jsonSocial.put("avatar", profile.user.avatar)
        jsonSocial.put("avatarThumbnail", profile.user.avatarThumbnail)
        jsonSocial.put("isCertified", profile.user.isCertified)
        jsonSocial.put("socialLinks", JSONArray(profile.user.socialLinks))
        profile.findViewById<LottieAnimationView>(R.id.social).setOnClickListener(ProfileLinkButtonClickListener(this))

        if (profile.user.isCertified) {
            // The badge is a Lottie view, so it must be made visible and its animation started
            // explicitly.
            profile.imgCheckCertified.visibility = View.VISIBLE
            profile.imgCheckCertified.playAnimation()
        } else profile.imgCheckCertified.visibility = View.INVISIBLE

        if (profile.user.refusesMessages) {
            // This only hides the chat button; nothing here makes it visible again.
            profile.btnChat?.visibility = View.GONE
        }

        // Needs a signed-in user. Matches on both followerId and userId, and
        // FollowStatusListener handles the result.
        profile.database!!.collection(BRANCHES.FOLLOWERS)
            .whereEqualTo("followerId", profile.auth!!.currentUser!!.uid)
            .whereEqualTo("userId", profile.user.uid)
            .get()
            .addOnSuccessListener(FollowStatusListener(this))
            .addOnFailureListener(FollowQueryFailureListener)
    }
}
