/*
 * Listens to Firestore for non-archived chats that include the current user, starting in init, and
 * keeps only pending requests whose last message came from someone else. Each snapshot rebuilds
 * listChats and pushes it to the view. getChatList and getListUsers resend the cached list without
 * querying. onDestroy removes the listener.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import android.os.Handler

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.model.Chat
import com.daldenia.impact.server.BRANCHES

import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class ChatRequestPresenter(val currentUserId: String, val database: FirebaseFirestore) : MvpPresenter<ChatView>() {
    private var listChats = ArrayList<Chat>()
    val handler: Handler by lazy { Handler() }
    // The requests listener, removed when the presenter is destroyed.
    private var requestsListener: ListenerRegistration? = null
    init {
        request()
    }

    fun request() {
        // Both filters are applied on the server. The approval and last-sender checks are done
        // locally below.
        requestsListener = database.collection(BRANCHES.CHATS)
            .whereEqualTo("isArchived", false)
            .whereArrayContains("users", currentUserId)
            .addSnapshotListener(EventListener<QuerySnapshot> { snapshot, e ->
                if (e != null) {
                    return@EventListener
                }
                // Each snapshot holds every matching chat, so the list is rebuilt from it.
                listChats.clear()
                // The !! depends on a snapshot being present whenever no error was reported.
                if (!snapshot!!.isEmpty) {
                    for (documentSnapshot in snapshot.documents) {
                        // The document id is copied into uid, which the fragment passes on as
                        // "chatId".
                        val chat = documentSnapshot.toObject(Chat::class.java) as Chat
                        chat.uid = documentSnapshot.id
                        // A pending chat whose last message is from another user is kept. The same
                        // chat is dropped once the current user sends the latest message.
                        if (chat.isPendingApproval && chat.lastMessageUserId != currentUserId) {
                            listChats.add(chat)
                        }
                    }
                }
                viewState.addChats(listChats)
            })
    }

    override fun onDestroy() {
        requestsListener?.remove()
        super.onDestroy()
    }

    fun onBackIconPressed() {
        viewState.popFragment()
    }

    fun getChatList(page: Int) {
        viewState.addChats(listChats)
    }

    fun getListUsers(username: String) {
        viewState.setChats(listChats)
    }
}
