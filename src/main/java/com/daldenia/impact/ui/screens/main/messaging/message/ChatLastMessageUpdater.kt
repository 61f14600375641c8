/*
 * Reacts to a successful read of a chat document by writing the image message's sender, send time
 * and the text "image" into that chat's last-message fields. It runs after
 * ImageUploadCompleteListener has posted the message, and uses that listener's fragment for the
 * database and the chat id.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.daldenia.impact.model.Chat
import com.daldenia.impact.model.Message
import com.daldenia.impact.server.BRANCHES

class ChatLastMessageUpdater(
    private val parent: ImageUploadCompleteListener,
    private val message: Message
) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
        // Nothing is written when the chat document does not exist, so no last-message fields are
        // created for a missing chat.
        if (documentSnapshot.exists()) {
            val latestChatData = documentSnapshot.toObject(
                Chat::class.java
            )!!
            latestChatData.lastMessage = "image"
            latestChatData.lastMessageUserId = message.senderId
            latestChatData.lastMessageDate = message.sentAt
            // update the chat's last message info
            parent.fragment.database.collection(BRANCHES.CHATS)
                .document(parent.fragment.chatId).update(
                    mutableMapOf<String, Any>(
                        Pair("lastMessageDate", message.sentAt),
                        Pair("lastMessageUserId", message.senderId),
                        Pair("lastMessage", "image")

                    )
                )
        }
    }
}
