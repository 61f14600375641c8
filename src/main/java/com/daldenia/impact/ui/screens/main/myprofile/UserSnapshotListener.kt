/*
 * Fills SocialFragment's state from a fetched user document. It stores the mapped user, shows the
 * public profile link and makes it open in a custom tab, and loads the label and social link
 * lists, each with a separate copy kept as the original. The social adapter setup runs only when
 * the document holds social links. A NullPointerException at any step, including a document that
 * maps to null, stops the work and prints a stack trace, leaving any fields not yet set as they
 * were.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.browser.customtabs.CustomTabsIntent
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.daldenia.impact.R
import com.daldenia.impact.model.UserUpdated

internal class UserSnapshotListener(private val fragment: SocialFragment,
                                    private val view: View) : OnSuccessListener<DocumentSnapshot> {

    override
    fun onSuccess(snapshot: DocumentSnapshot) {
        try {
            // The !! turns a missing or unmappable document into the NullPointerException caught
            // below.
            fragment.user = snapshot.toObject(UserUpdated::class.java)!!
            view.findViewById<AppCompatTextView>(R.id.linkImpact).text = "https://impact.example/" + fragment.user.username
            view.findViewById<AppCompatTextView>(R.id.linkImpact).setOnClickListener {
                // The URL is rebuilt on each click from the current user, not taken from the text
                // shown.
                val finalLink = "https://impact.example/" + fragment.user.username
                val builder = CustomTabsIntent.Builder()
                builder.setShowTitle(true)
                CustomTabActivityHelper.openCustomTab(
                    fragment.activity,
                    builder.build(),
                    Uri.parse(finalLink),
                    WebviewFallback()
                )
            }
            if (fragment.user.labelLinks != null &&
                fragment.user.labelLinks.isNotEmpty()) {
                // The cast reuses the user object's own list; the loop below builds an independent
                // copy, so edits to one list leave the other unchanged.
                fragment.labelLinks = fragment.user.labelLinks as ArrayList<String>
                fragment.labelLinksOriginal = ArrayList()
                for (link: String in fragment.labelLinks) {
                    fragment.labelLinksOriginal.add(link)
                }
            } else {
                fragment.labelLinks = ArrayList()
                fragment.labelLinksOriginal = ArrayList()
            }
            if (fragment.user.socialLinks != null &&
                fragment.user.socialLinks.isNotEmpty()) {
                // Same split as for label links: a live list and a separately filled original.
                fragment.socialLinks = fragment.user.socialLinks as ArrayList<String>
                fragment.socialLinksOriginal = ArrayList()
                for (link: String in fragment.socialLinks) {
                    fragment.socialLinksOriginal.add(link)
                }
                // Runs only when links exist, after both social lists are assigned.
                fragment.initSocialLinks()
            } else {
                // Empty lists replace nulls, so later code never finds these fields unset after a
                // successful snapshot.
                fragment.socialLinks = ArrayList()
                fragment.socialLinksOriginal = ArrayList()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

}
