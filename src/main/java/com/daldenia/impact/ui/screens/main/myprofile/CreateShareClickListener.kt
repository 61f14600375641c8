/*
 * Asks for storage read and write permission through PermissionUtil. Only once it is granted does
 * it call createImageShare(false) on the profile and close the menu dialog. On denial nothing
 * happens and the dialog stays open.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.github.euzee.permission.PermissionCallback
import com.github.euzee.permission.PermissionUtil

internal class CreateShareClickListener(private val menu: ProfileMenuClickListener, private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Permissions
        PermissionUtil.storageRW(menu.profile, object : PermissionCallback() {
            override fun onPermissionGranted() {
                // Passing false is the only difference from CreateShareImageClickListener, which
                // passes true.
                menu.profile.createImageShare(false)
                dialog.dismiss()
            }
            override fun onPermissionDenied() {}
        })

    }
}
