/*
 * Writes the given boolean to the named field of the current chat document and also stores it
 * locally under the single wizz preference key.
 */
package com.daldenia.impact.ui.screens.main.messaging.message

import com.daldenia.impact.helper.Shared
import com.daldenia.impact.server.BRANCHES

class WizzStatusUpdater(private val fragment: MessageFragment) : (String, Boolean) -> Unit {
    override fun invoke(attributeToUpdate: String, disabled: Boolean) {
        fragment.database.collection(BRANCHES.CHATS).document(fragment.chatId).update(attributeToUpdate, disabled)

        Shared.saveBooleanToSharedPreferences(Shared.PREFS_NAME.WIZZ_ARG, disabled)


    }
}
