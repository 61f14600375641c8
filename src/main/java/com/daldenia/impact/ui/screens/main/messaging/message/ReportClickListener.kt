/*
 * Shows a report dialog and, on send, files a report about the fragment's user. The send path
 * chains three Firestore calls: read the current user's profile, then their private document for
 * an email, then add a document to the reported-users collection holding reporter email and id,
 * the typed message, the reported user's id and the current time. Each step starts only inside the
 * previous step's success callback, so a failed read stops the chain before anything is added.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.daldenia.impact.R
import com.daldenia.impact.model.UserUpdated
import com.daldenia.impact.server.BRANCHES
import java.sql.Timestamp

class ReportClickListener(private val handler : ChatOptionsHandler, private val dialog : BottomSheetDialog,
    private val adb : AlertDialog.Builder) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
        val inflater = LayoutInflater.from(view!!.context)
        val reportDialog = inflater.inflate(R.layout.dialog_report_user,null,false)
        adb.setView(reportDialog)


        val editText = reportDialog.findViewById<TextInputEditText>(R.id.dialog_create_group_edittext)





        val cancelButton = reportDialog.findViewById<ImageView>(R.id.dialog_cancel_create_group_button)
        val sendButton = reportDialog.findViewById<AppCompatButton>(R.id.dialog_create_group_button)

        val dialog = adb.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
        // The dialog closes at once; the report is written later from the callbacks below.
        sendButton.setOnClickListener {

            dialog.dismiss()
            handler.fragment.database.collection(BRANCHES.USERS).document(handler.fragment.currentserId).get().addOnSuccessListener { userDocument ->
                val currentUser = userDocument.toObject(UserUpdated::class.java)


                handler.fragment.database.collection(BRANCHES.USER_PRIVATE).document(handler.fragment.currentserId).get().addOnSuccessListener { privateDocument ->
                    val reporterEmail = try {
                        if (!TextUtils.isEmpty(privateDocument.data!!["email"].toString())) {
                            privateDocument.data!!["email"].toString()
                        } else {
                            ""
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    handler.fragment.database.collection(BRANCHES.USER_REPORTED).add(mapOf(
                        "reporterEmail" to reporterEmail,
                        "reporterId" to currentUser!!.uid,
                        "message" to editText.text.toString(),
                        "userReportedId" to handler.fragment.user!!.uid,
                        "date" to Timestamp(System.currentTimeMillis())
                    ))

                        .addOnSuccessListener {
                    }.addOnFailureListener { exception ->
                            exception.localizedMessage
                    }

                }.addOnFailureListener { exception ->
                    exception.localizedMessage

                }

            }.addOnFailureListener { exception ->
                exception.localizedMessage


            }
        }
        // Cancel only closes the dialog; no report is sent.
        cancelButton.setOnClickListener {

            dialog.dismiss()

        }


    }
}
