package com.daldenia.impact.ui.screens.main.messaging.message

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.model.Message
import com.daldenia.impact.server.BRANCHES

/**
 * First message of a new chat. It receives the follow of the partner to the current user and
 * hands the message to the fragment's SubmitQueryListener, which creates the chat or writes to
 * the pair's open one.
 */
class SubmitSuccessListener(
    private val fragment: MessageFragment,
    private val usersConcatenated: String,
    private val message: Message,
    private val users: ArrayList<String>
) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(followers: QuerySnapshot) {
        if (!followers.isEmpty) {
            // The partner follows the current user: a known pair, so a new chat needs no approval.
            fragment.SubmitQueryListener(usersConcatenated, message, users).onSuccess(followers)
        } else {
            // Otherwise the pair's chat history decides whether the new chat needs approval.
            fragment.database.collection(BRANCHES.CHATS)
                .whereEqualTo("usersConcatenated", usersConcatenated)
                .limit(1).get()
                .addOnSuccessListener(fragment.SubmitQueryListener(usersConcatenated, message, users))
        }
    }
}
