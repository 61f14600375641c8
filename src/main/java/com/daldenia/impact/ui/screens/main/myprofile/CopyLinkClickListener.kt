/*
 * Copies the shown user's profile link to the system clipboard when the menu option is tapped. It
 * then closes the menu dialog and shows the CLIPBOARD dialog with that user.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils

internal class CopyLinkClickListener(private val menu: ProfileMenuClickListener, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The link is a fixed prefix plus the username, the same value the underlined website text
        // in InitializeSuccessListener is built from.
        val link = "https://profiles.example/" + menu.profile.user.username
        val clipboard =
            menu.profile.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label Link only describes the clip; the clipboard text is the link itself.
        val clip = ClipData.newPlainText("Link", link)
        clipboard!!.setPrimaryClip(clip)

        // Close dialog
        dialog.dismiss()

        // Display message
        AlertDialogUtils().displayDialog("CLIPBOARD", null, menu.profile, menu.profile.user, null)
    }
}
