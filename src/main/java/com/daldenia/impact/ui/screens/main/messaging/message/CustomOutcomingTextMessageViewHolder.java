package com.daldenia.impact.ui.screens.main.messaging.message;

import android.view.View;

import com.daldenia.impact.chatkit.messages.MessageHolders;
import com.daldenia.impact.model.Message;

/**
 * Text view holder for outgoing Message items; payload is passed unchanged to the superclass.
 */
public class CustomOutcomingTextMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {
    public CustomOutcomingTextMessageViewHolder(View itemView,
                                                Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
    }

}
