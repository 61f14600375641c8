/*
 * Closes the given bottom sheet dialog whenever the view this listener is attached to is clicked.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDismissListener(private val dialog : BottomSheetDialog) : View.OnClickListener{
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
