/*
 * Click listener that closes the dialog it was given, whichever view is clicked.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog : Dialog) : View.OnClickListener {

    override
    fun onClick(view: View?) {
        dialog.dismiss()
    }

}
