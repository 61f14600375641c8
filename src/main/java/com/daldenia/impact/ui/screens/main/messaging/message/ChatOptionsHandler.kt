package com.daldenia.impact.ui.screens.main.messaging.message

/**
 * What the chat options sheet hands to its switch and button listeners: the conversation's
 * fragment and the writer of the wizz-mute flag.
 */
interface ChatOptionsHandler {
    val fragment: MessageFragment
    val updateWizzStatus: WizzStatusUpdater
}
