/*
 * Handles the end of the download-URL task for an uploaded chat image. On success it shows the new
 * message at the top of the list, hides the dialog and stores the message in the chat's messages
 * collection. It then sets the read flag to false under the fragment's user and reads the chat
 * document, so that ChatLastMessageUpdater can update the last-message fields. On failure it only
 * hides the dialog.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.daldenia.impact.model.Message
import com.daldenia.impact.server.BRANCHES
import java.util.Calendar

class ImageUploadCompleteListener(
    val fragment: MessageFragment,
    private val namedFile: String,
    private val dialog: AlertDialog
) :
    OnCompleteListener<Uri> {
    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            val calendar = Calendar.getInstance()
            // The path joins the chat id and the file name; for example, chatId "c1" and namedFile
            // "p.jpg" give "c1/p.jpg".
            val pathString = fragment.chatId + "/" + namedFile
            val newMessage = Message()
            newMessage.senderId = fragment.currentserId
            newMessage.sentAt = calendar.time
            newMessage.imageUrl = pathString

            // make the message appear in the list
            fragment.messagesAdapter?.addToStart(newMessage, true)
            dialog.hide()

            // send the image
            fragment.database.collection(BRANCHES.CHATS)
                .document(fragment.chatId).collection(BRANCHES.MESSAGES).add(
                    mutableMapOf(
                        Pair("sentAt", newMessage.sentAt),
                        Pair("senderId", newMessage.senderId),
                        Pair("imagePath", pathString),
                        Pair("isWizz", false),

                        )
                )
            // The realtime database write and the chat read sit in a try block, so an exception
            // here, such as a null fragment.user, is printed and sent to Crashlytics instead of
            // escaping. The message has already been added by this point.
            try {

                FirebaseDatabase.getInstance().reference.child("chatsPerUser-hasReadLastMessage")
                    .child(fragment.user!!.uid).child(fragment.chatId).setValue(false)
                fragment.database.collection(BRANCHES.CHATS).document(fragment.chatId)
                    .get().addOnSuccessListener(
                        ChatLastMessageUpdater(
                            this,
                            newMessage
                        )
                    )

            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            dialog.hide()
        }
    }
}
