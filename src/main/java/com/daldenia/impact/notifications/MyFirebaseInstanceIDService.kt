package com.daldenia.impact.notifications

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.server.BRANCHES

/**
 * Keeps this device's messaging token on the signed-in user's document. MainActivity signs a
 * device out when the last entry of users/{uid}.deviceTokens is not its own token, so the token of
 * the device that signed in last is kept last. PrivateFragment.logout removes it again.
 */
class MyFirebaseInstanceIDService {

    companion object {

        @JvmStatic
        fun sendRegistrationToServer(token: String?) {
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (token == null || uid == null) {
                return
            }
            val userDocument = FirebaseFirestore.getInstance().collection(BRANCHES.USERS).document(uid)
            userDocument.get().addOnSuccessListener { snapshot ->
                @Suppress("UNCHECKED_CAST")
                val tokens = ArrayList(snapshot.get("deviceTokens") as? List<String> ?: emptyList())
                // Already last: nothing to change, so no other device is signed out.
                if (tokens.isNotEmpty() && tokens.last() == token) {
                    return@addOnSuccessListener
                }
                tokens.remove(token)
                tokens.add(token)
                // One update, so every listener sees this token last in a single change.
                userDocument.update("deviceTokens", tokens)
            }
        }
    }
}
