/*
 * Same permission flow as CreateShareClickListener, but calls createImageShare(true) once storage
 * read and write is granted. Denial leaves the menu dialog open.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.github.euzee.permission.PermissionCallback
import com.github.euzee.permission.PermissionUtil

internal class CreateShareImageClickListener(private val menu: ProfileMenuClickListener, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {

        PermissionUtil.storageRW(menu.profile, object: PermissionCallback() {
            override fun onPermissionGranted() {
                menu.profile.createImageShare(true)
                // Dismissed inside the granted branch, so the dialog closes only after the share
                // call.
                dialog.dismiss()
            }
            override fun onPermissionDenied() {}
        })

    }
}
