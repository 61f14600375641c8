/*
 * Keeps the chat document's usersWhoHaveMuted array in step with the mute switch and mirrors the
 * switch state into the fragment's mute flag, which DeleteChatClickListener reads to set the
 * switch.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FieldValue
import com.daldenia.impact.server.BRANCHES
import com.suke.widget.SwitchButton

class MuteChangeListener(private val handler : ChatOptionsHandler) : SwitchButton.OnCheckedChangeListener{
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        try {
            FirebaseCrashlytics.getInstance().log("Chat Id : ${handler.fragment.chatId}")

            if (isChecked) {
                // arrayUnion adds the current user id only if it is absent, so repeated checks
                // leave one entry; arrayRemove below drops every copy.
                handler.fragment.database.collection(BRANCHES.CHATS).document(handler.fragment.chatId)
                    .update("usersWhoHaveMuted", FieldValue.arrayUnion(handler.fragment.currentserId))
                // The flag changes right after the update is issued, without waiting for the write
                // to finish.
                handler.fragment.mute=true

            }else{
                handler.fragment.database.collection(BRANCHES.CHATS).document(handler.fragment.chatId)
                    .update("usersWhoHaveMuted", FieldValue.arrayRemove(handler.fragment.currentserId))

                handler.fragment.mute=false

            }
        } catch (e : Exception){
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

        }
    }
}
