/*
 * Keeps two in-memory lists of the current user's non-archived chats, an inbox and a list of
 * incoming requests, and pushes whichever one the view is showing. A Firestore snapshot listener,
 * started at construction, applies added, modified and removed documents to these lists, while
 * getChats rebuilds both from a one-shot query. Each chat's partner name and photo arrive later
 * through readPartner, which re-pushes the shown list. After each snapshot the request count is
 * sent to the view, and onDestroy removes the listener.
 */
package com.daldenia.impact.ui.screens.main.messaging.chat

import android.os.Handler

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.daldenia.impact.model.Chat
import com.daldenia.impact.server.BRANCHES

import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class ChatPresenter(
    val currentUserId: String,
    val database: FirebaseFirestore
) : MvpPresenter<ChatView>() {

    val handler by lazy { Handler() }
    private var alreadyLoad = false
    /**
     * Inbox: chats not pending approval, plus pending chats whose last message came from the
     * current user.
     */
    private var listChats: ArrayList<Chat> = arrayListOf()
    /**
     * Requests: pending chats whose last message came from someone else.
     */
    var listChatsRequest: ArrayList<Chat> = arrayListOf()
    // True while the view shows the request list, so live updates refresh that list.
    private var showRequests = false
    // The chats listener, removed when the presenter is destroyed.
    private var chatsListener: ListenerRegistration? = null

    init {
        // The listener is registered before the count is pushed, so the first count sent here is 0
        // until the first snapshot arrives.
        chatList()
        countChatRequest()
    }

    fun onBackIconPressed() {
        viewState.popFragment()
    }

    fun chatList() {
        listenerChats()
    }

    fun listenerChats() {
        // The first snapshot reports every matching document as ADDED, so the initial fill goes
        // through the added branch below.
        chatsListener = database.collection(BRANCHES.CHATS).whereEqualTo("isArchived", false).whereArrayContains("users", currentUserId)
            .addSnapshotListener { value, error ->
                try {
                    // value!! throws when the snapshot is null, and the outer catch then drops
                    // that whole event without touching the lists.
                    val added = value!!.documentChanges.filter { it.type == DocumentChange.Type.ADDED }
                    val modified = value.documentChanges.filter { it.type == DocumentChange.Type.MODIFIED }
                    val removed = value.documentChanges.filter { it.type == DocumentChange.Type.REMOVED }

                    // Removals are matched by document id and cleared from both lists.
                    removed.forEach {
                        val removedChat = it.document.toObject(Chat::class.java)
                        removedChat.uid = it.document.id
                        listChats.removeAll { chat -> chat.uid == removedChat.uid }
                        listChatsRequest.removeAll { chat -> chat.uid == removedChat.uid }
                    }

                    // Modified chats are matched by usersConcatenated rather than uid. For
                    // example, a pending chat last written by the partner evaluates to !(true &&
                    // true) = false and stays a request; once the current user replies, it
                    // evaluates to !(true && false) = true and moves to the inbox.
                    modified.forEach {

                        val chat = it.document.toObject(Chat::class.java)
                        chat.uid = it.document.id
                        // The lookup is started on the new object before it replaces the old one,
                        // so its callback fills the object that ends up in the list.
                        readPartner(chat)
                        // A chat lives in only one of the two lists
                        val index = listChats.indexOfFirst { it.usersConcatenated == chat.usersConcatenated }
                        if (index != -1) listChats[index] = chat

                        val requestIndex = listChatsRequest.indexOfFirst { it.usersConcatenated == chat.usersConcatenated }
                        if (requestIndex != -1) listChatsRequest[requestIndex] = chat
                        // A request that is accepted or answered by this user moves to the inbox.
                        if (requestIndex != -1 && !(chat.isPendingApproval && chat.lastMessageUserId != currentUserId)) listChats.add(listChatsRequest.removeAt(requestIndex))

                    }

                    added.forEach {

                        try {
                            val chat = it.document.toObject(Chat::class.java)
                            chat.uid = it.document.id
                            readPartner(chat)

                            // Uses the same split rule as getChats.
                            if(chat.isPendingApproval){
                                if(chat.lastMessageUserId.equals(currentUserId)) {
                                    listChats.add(chat)
                                } else {
                                    listChatsRequest.add(chat)
                                }
                            } else {
                                listChats.add(chat)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    // Pushes only the list selected by showRequests, then refreshes the badge
                    // count from the updated request list.
                    viewState.addChats(if (showRequests) listChatsRequest else listChats)
                    countChatRequest()

                } catch (e: Exception) {

                }
            }
    }

    /**
     * Clears and rebuilds both lists in one pass from a single query with the listener's filters.
     */
    fun getChats(){

        database.collection(BRANCHES.CHATS).whereEqualTo("isArchived", false)
            .whereArrayContains("users", currentUserId).get()
            .addOnSuccessListener { documents ->
                listChats.clear()
                listChatsRequest.clear()
                if (!documents!!.isEmpty) {
                    for (doc in documents.documents) {
                        try {
                            val chat = doc.toObject(Chat::class.java)!!
                            chat.uid = doc.id
                            readPartner(chat)

                            if(chat.isPendingApproval){
                                if(chat.lastMessageUserId.equals(currentUserId)) {
                                    listChats.add(chat)
                                } else {
                                    listChatsRequest.add(chat)
                                }
                            } else {
                                listChats.add(chat)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }

                // Pushes the inbox even if the request list is the one being shown.
                viewState.addChats(listChats)
                alreadyLoad = true
                countChatRequest()
            }

    }

    // A chat row shows its partner (the user who isn't me): their username and avatar, once read.
    private fun readPartner(chat: Chat) {
        // If users is null, or no id other than the current user's is present, no read is made.
        val partner = chat.users?.firstOrNull { it != currentUserId } ?: return
        database.collection(BRANCHES.USERS).document(partner).get().addOnSuccessListener {
            chat.chatName = it.getString("username")
            chat.chatPhoto = it.getString("avatarThumbnail")
            // Each partner read re-pushes the whole list, so loading N chats causes up to N extra
            // pushes.
            viewState.addChats(if (showRequests) listChatsRequest else listChats)
        }
    }

    override fun onDestroy() {
        // Removing the registration stops snapshot callbacks from reaching viewState after the
        // presenter is destroyed.
        chatsListener?.remove()
        super.onDestroy()
    }

    fun countChatRequest() {
        viewState.changeCountRequest(listChatsRequest.size)
    }

    fun getChatList(){
        // The flag makes later snapshots and partner reads refresh this list.
        showRequests = false
        viewState.addChats(listChats)
    }

    fun getRequestList(){
        showRequests = true
        viewState.addChats(listChatsRequest)
    }

    fun getListUsers(username: String) {
        viewState.setChats(listChats)
    }

}
