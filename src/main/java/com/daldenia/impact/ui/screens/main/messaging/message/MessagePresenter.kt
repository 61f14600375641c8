/*
 * Loads one chat's messages from Firestore in sentAt order, sends the full list to the view on
 * every change, and posts a vibrate event on EventBus when the newest message from another user
 * has an image URL containing one of three file names. getMessages starts two callbacks that share
 * its local variables: a one-shot Realtime Database read of this user's last-message read flag,
 * and a Firestore snapshot listener. When iscomingFromChat is true, the first snapshot's vibration
 * is held in a gate lambda and only fires if the flag says the last message was unread; later
 * snapshots post at once. The listener registration is kept in a field, so calling getMessages
 * again replaces it and onDestroy removes it.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import android.os.Handler
import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.model.Message
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.server.BRANCHES

import moxy.InjectViewState
import moxy.MvpPresenter

import org.greenrobot.eventbus.EventBus

@InjectViewState
class MessagePresenter(val currentUserId: String, val database: FirebaseFirestore) : MvpPresenter<MessageView>() {

    /**
     * Shared by all snapshots. It is cleared and refilled on each non-empty snapshot, so the view
     * always gets the whole ordered list, and addChats receives this same instance each time.
     */
    private var listMessages: ArrayList<Message> = java.util.ArrayList()
    val handler: Handler by lazy { Handler() }
    // The open chat's messages listener, replaced when another chat is opened and removed at destroy.
    private var messagesListener: ListenerRegistration? = null

    fun onBackIconPressed() {
        viewState.popFragment()
    }

    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    fun getMessages(chatId: String, iscomingFromChat: Boolean) {
        var hasNotReadLastMessage = false
        // Set once the read-flag callback has run, so the snapshot callback can run its gate at
        // once instead of waiting for it.
        var flagRead = false
        // The first snapshot's unread-flag gate, kept until the flag is read when the messages come first.
        var gate: (() -> Unit)? = null
        // A local copy of the parameter, so clearing it after the first non-empty snapshot affects
        // only this call's listener.
        var comingFromChat = iscomingFromChat

        // Nothing orders this one-shot read before the messages listener, so a first snapshot that
        // comes before it leaves its gate to run here.
        FirebaseDatabase.getInstance().reference
                .child("chatsPerUser-hasReadLastMessage")
                .child(currentUserId)
                .child(chatId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A missing flag leaves hasNotReadLastMessage false, so a gated vibration
                        // is skipped.
                        if (dataSnapshot.value != null) {
                            val isReading: Boolean? = dataSnapshot.value as Boolean?
                            hasNotReadLastMessage = !isReading!!
                        }
                        // The flag must be set before the gate is invoked, so the gate sees the
                        // value that was just read.
                        flagRead = true
                        gate?.invoke()
                    }
                })

        // Removing the previous registration keeps a single listener, so snapshots from two chats
        // never refill the same list.
        messagesListener?.remove()
        messagesListener = database.collection(BRANCHES.CHATS)
                .document(chatId)
                .collection(BRANCHES.MESSAGES)
                .orderBy("sentAt")
                .addSnapshotListener(EventListener<QuerySnapshot> { value, error ->
                    if (error != null) {
                        // Errors are dropped, and the view keeps the last list it received.
                        return@EventListener
                    }

                    // An empty collection leaves both the list and the view untouched, and posts
                    // no vibrate event.
                    if (!value!!.isEmpty) {
                        listMessages.clear()
                        run {
                            value.documents.forEach {
                                val message = Message()
                                message.senderId = it.getString("senderId")
                                message.message = it.getString("message")
                                message.sentAt = it.getDate("sentAt")
                                message.imageUrl = it.getString("imagePath")
                                listMessages.add(message)
                            }
                            viewState.addChats(listMessages)
                            // Vibrate according to the image of the last message received from the other user
                            if (listMessages[listMessages.size - 1].senderId != FirebaseAuth.getInstance().currentUser!!.uid) {
                                Log.i("wizz", "${listMessages[listMessages.size - 1].wizz}")
                                if (listMessages[listMessages.size - 1].imageUrl != null) {
                                    if (!comingFromChat){
                                        // The checks run in order and the first match wins.
                                        // lastIndexOf must be above 0, so the name has to appear
                                        // after the first character: "a/1-Tblanc.png" matches at
                                        // index 2, but a URL that is exactly "1-Tblanc.png" gives
                                        // 0 and posts nothing.
                                        if (listMessages[listMessages.size - 1].imageUrl!!.lastIndexOf("1-Tblanc.png") > 0) {
                                            Log.i("file", "1-Tblanc.png")
                                            EventBus.getDefault().post(MyCustomEvent("vibrate1"))
                                        }else if (listMessages[listMessages.size - 1].imageUrl!!.lastIndexOf("2-Tblanc.png") > 0) {
                                            Log.i("file", "2-Tblanc.png")
                                            EventBus.getDefault().post(MyCustomEvent("vibrate2"))
                                        }else if (listMessages[listMessages.size - 1].imageUrl!!.lastIndexOf("3-Tblanc.png") > 0) {
                                            Log.i("file", "3-Tblanc.png")
                                            EventBus.getDefault().post(MyCustomEvent("vibrate3"))
                                        }
                                    }else{
                                        comingFromChat = false
                                        // Captured as a val, so the gate uses this snapshot's URL
                                        // even if later snapshots refill the list.
                                        val imageUrl = listMessages[listMessages.size - 1].imageUrl!!
                                        // The gate is assigned only on the first snapshot and runs
                                        // at most once: either here, if the flag has already been
                                        // read, or later from onDataChange.
                                        gate = { if (hasNotReadLastMessage){
                                            if (imageUrl.lastIndexOf("1-Tblanc.png") > 0) {
                                                EventBus.getDefault().post(MyCustomEvent("vibrate1"))
                                            }else if (imageUrl.lastIndexOf("2-Tblanc.png") > 0) {
                                                EventBus.getDefault().post(MyCustomEvent("vibrate2"))
                                            }else if (imageUrl.lastIndexOf("3-Tblanc.png") > 0) {
                                                EventBus.getDefault().post(MyCustomEvent("vibrate3"))
                                            }
                                        } }
                                        // If the read has not finished yet, onDataChange will
                                        // invoke the gate when it arrives.
                                        if (flagRead) gate!!()
                                    }
                                }
                            }
                            // Only the first snapshot is gated, whatever its newest message is.
                            comingFromChat = false
                        }
                    }
                })

        var getMessagesCallback: (String) -> Unit = {
            viewState.setChats(listMessages)
        }
    }

    /**
     * Stops snapshots from reaching the view after destroy. The one-shot read is not tracked and
     * is not cancelled here.
     */
    override fun onDestroy() {
        messagesListener?.remove()
        super.onDestroy()
    }
}
