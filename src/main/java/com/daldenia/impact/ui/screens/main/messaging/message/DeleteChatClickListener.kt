/*
 * Turns a tap on the delete option into a confirmation step: the options bottom sheet is closed,
 * an alert dialog is built from the delete layout, and only its accept button changes data.
 * Accepting triggers the presenter's back action, marks the chat document archived in Firestore,
 * then sets the read flag for this chat under both the current user and the fragment's user in the
 * Realtime Database. The shared builder is given a new view and creates a new dialog on each tap.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.daldenia.impact.R
import com.daldenia.impact.server.BRANCHES
import com.suke.widget.SwitchButton

class DeleteChatClickListener(
    private val handler: ChatOptionsHandler,
    private val dialog : BottomSheetDialog,
    private val adb : AlertDialog.Builder,
    private val muteButton : SwitchButton
) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
        // The view is asserted non-null; its context is used to inflate the dialog layout.
        val inflater = LayoutInflater.from(view!!.context)
        val deleteDialog = inflater.inflate(R.layout.dialog_delete,null,false)
        adb.setView(deleteDialog)
        val cancelButton = deleteDialog.findViewById<ImageView>(R.id.dialog_cancel_button)
        val acceptButton = deleteDialog.findViewById<AppCompatButton>(R.id.dialog_accept_button)

        // This local dialog shadows the bottom sheet field, so each dismiss below closes the
        // confirmation dialog, not the sheet already dismissed above.
        val dialog = adb.create()
        // A transparent window background leaves only the inflated layout's own drawing visible
        // instead of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Reflect the current mute state on the switch
        muteButton.setChecked(handler.fragment.mute)


        dialog.show()
        Log.i("chatId", handler.fragment.chatId)

        acceptButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(button: View?) {
                dialog.dismiss()
                // Any exception from here down, including a null user at the second read-flag
                // write, is printed and recorded in Crashlytics; writes already issued before it
                // are not undone.
                try {
                    Log.i("chatId", handler.fragment.chatId)

                    handler.fragment.presenter.onBackIconPressed()
                // now update archive is true
                    handler.fragment.database.collection(BRANCHES.CHATS)
                        .document(handler.fragment.chatId)
                        .update(mapOf("isArchived" to true))

                    // Both writes set true at chatsPerUser-hasReadLastMessage/<userId>/<chatId>,
                    // first for the current user and then for the fragment's user, so both entries
                    // for this chat read true.
                    val database = FirebaseDatabase.getInstance()
                    val ref = database.reference.child("chatsPerUser-hasReadLastMessage")
                    ref.child(handler.fragment.currentserId).child(handler.fragment.chatId).setValue(true)

                    database.reference.child("chatsPerUser-hasReadLastMessage").child(handler.fragment.user?.uid!!).child(handler.fragment.chatId).setValue(true)


                } catch (e : Exception){
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)

                }




            }

        })
        // Cancel only closes the dialog; nothing is written.
        cancelButton.setOnClickListener(object :  View.OnClickListener{
            override fun onClick(button: View?) {
                dialog.dismiss()

            }

        })


    }
}
