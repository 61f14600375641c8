package com.daldenia.impact.ui.screens.main.messaging.message;

import android.view.View;

import com.daldenia.impact.chatkit.messages.MessageHolders;
import com.daldenia.impact.model.Message;

/**
 * Text view holder for incoming Message items. A tap on the sender's avatar goes to the payload's
 * avatar click listener.
 */
public class CustomIncomingTextMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        final Payload payload = (Payload) this.payload;
        if (userAvatar != null) {
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (payload != null && payload.avatarClickListener != null) {
                        payload.avatarClickListener.onAvatarClick();
                    }
                }
            });
        }
    }

    /**
     * What the fragment hands to every incoming text holder.
     */
    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }
}
