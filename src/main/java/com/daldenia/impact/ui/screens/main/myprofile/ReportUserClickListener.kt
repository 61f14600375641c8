/*
 * Handles the report option of the profile menu dialog: it closes that dialog, then asks
 * AlertDialogUtils to show the REPORTUSER dialog for the menu's profile.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils

internal class ReportUserClickListener(private val menu: ProfileMenuClickListener, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        AlertDialogUtils().displayDialog("REPORTUSER", null, menu.profile, null, null)
    }
}
