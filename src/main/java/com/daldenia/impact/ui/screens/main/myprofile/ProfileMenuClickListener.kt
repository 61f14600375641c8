/*
 * Builds and shows the profile action sheet on each click. onClick inflates dialog_report into an
 * AlertDialog with a transparent, undimmed window pinned to the bottom of the screen. When the
 * shown profile's currentUserId equals the signed-in user's uid, the block and unfollow buttons
 * are hidden. The copy-link, share, Instagram share, block and unfollow buttons each get a
 * listener built from this object and the dialog; the unfollow button gets
 * ReportUserClickListener. The block button is stored on homeProfile, and its text is set to
 * unblock when btnFollow already reads unblock.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.daldenia.impact.R

class ProfileMenuClickListener(private val homeProfile: HomeProfile) : View.OnClickListener {

    // The profile the menu items act on.
    internal val profile: HomeProfile get() = homeProfile

    @SuppressLint("InflateParams")
    override fun onClick(view: View?) {

        val dialog: AlertDialog
        val dialogBuilder = AlertDialog.Builder(this.homeProfile)
        val inflater = LayoutInflater.from(this.homeProfile)
        val reportView = inflater.inflate(R.layout.dialog_report, null, false)
        dialogBuilder.setView(reportView)

        dialog = dialogBuilder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // These attributes are changed below and assigned back to the window before show, and that
        // assignment is what applies the new gravity and flags.
        val windowLayoutParams = dialog.window!!.attributes

        val dialogClose = reportView.findViewById(R.id.dialog_cancel_button) as AppCompatButton
        val unfollowButton = reportView.findViewById(R.id.dialog_unfollow_button) as AppCompatButton
        this.homeProfile.blockButton = reportView.findViewById(R.id.dialog_block_button) as AppCompatButton
        val copyButton = reportView.findViewById(R.id.dialog_copy_link_button) as AppCompatButton
        val shareButton = reportView.findViewById(R.id.dialog_share_button) as AppCompatButton
        val shareInstagramButton = reportView.findViewById(R.id.dialog_share_instagram_button) as AppCompatButton

        // Own profile: blocking and reporting yourself are not offered
        if (this.homeProfile.currentUserId == this.homeProfile.auth!!.currentUser!!.uid) {
            this.homeProfile.blockButton.visibility = View.GONE
            unfollowButton.visibility = View.GONE
        }

        copyButton.setOnClickListener(CopyLinkClickListener(this, dialog))

        shareButton.setOnClickListener(CreateShareClickListener(this, dialog))

        shareInstagramButton.setOnClickListener(CreateShareImageClickListener(this, dialog))

        // If btnFollow or its text is null, the comparison fails and the block button keeps the
        // text from its layout.
        if(this.homeProfile.btnFollow?.text?.toString() == homeProfile.getString(R.string.unblock)) {
            this.homeProfile.blockButton.text = homeProfile.getString(R.string.unblock)
        }

        windowLayoutParams.gravity = Gravity.BOTTOM
        // The and with the inverted flag clears only FLAG_DIM_BEHIND and leaves every other window
        // flag as it was.
        windowLayoutParams.flags = windowLayoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        dialog.window!!.attributes = windowLayoutParams
        dialog.show()

        this.homeProfile.blockButton.setOnClickListener(BlockUserClickListener(this, dialog))

        unfollowButton.setOnClickListener(ReportUserClickListener(this, dialog))
        dialogClose.setOnClickListener {
            dialog.dismiss()
        }
    }
}
