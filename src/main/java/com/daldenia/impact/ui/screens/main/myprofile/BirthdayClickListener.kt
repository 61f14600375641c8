package com.daldenia.impact.ui.screens.main.myprofile

import android.app.DatePickerDialog
import android.view.View
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Opens a date picker on the birthday field, starting from the date it shows (today when it is
 * empty), and writes the picked date back as dd/MM/yyyy. PrivateFragment.save stores it.
 */
internal class BirthdayClickListener(private val fragment: PrivateFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val calendar = Calendar.getInstance()
        try {
            calendar.time = SimpleDateFormat("dd/MM/yyyy").parse(fragment.etUserBirthday?.text.toString())!!
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        DatePickerDialog(
            fragment.requireContext(),
            { _, year, month, dayOfMonth ->
                val picked = Calendar.getInstance()
                picked.set(year, month, dayOfMonth)
                fragment.etUserBirthday?.setText(fragment.formatDateToString(picked.time))
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
