/*
 * Drives the follow button on a profile: depending on the button text and the follow state, it
 * unblocks, unfollows or follows. Unfollowing queries the followers collection for the link from
 * the signed-in user to the shown user. It hands the result to UnfollowQuerySuccessListener, which
 * deletes that link.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.view.View
import com.daldenia.impact.R
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils

internal class FollowClickListener(val profile: HomeProfile) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Ignore clicks while the follow button is hidden
        if (profile.btnFollow?.visibility == View.GONE) {
            return
        }

        // 判断按钮文字
        if (profile.btnFollow?.text.toString() == profile.getString(R.string.unblock)) {
            profile.unblock()
        } else {
            // Requires a signed-in user, since the forced uid throws otherwise; a tap on one's own
            // profile is dropped.
            if (profile.currentUserId == profile.auth!!.currentUser!!.uid) {
                return
            }

            // follow true means this tap unfollows; UnfollowQuerySuccessListener resets it to
            // false after the delete.
            if (profile.user.follow) {
                profile.database!!.collection(BRANCHES.FOLLOWERS)
                    .whereEqualTo("followerId", profile.auth!!.currentUser!!.uid)
                    .whereEqualTo("userId", profile.user.uid)
                    .get()
                    .addOnSuccessListener(UnfollowQuerySuccessListener(this))
                    .addOnFailureListener(FollowQueryFailureListener)
            } else {
                // An adult account gets the ADULTCONTENT dialog instead of an immediate abonner
                // call.
                if (profile.user.adultAccount == true) {
                    AlertDialogUtils().displayDialog("ADULTCONTENT", null, profile, null, null)
                } else profile.abonner()

            }
        }
    }
}
