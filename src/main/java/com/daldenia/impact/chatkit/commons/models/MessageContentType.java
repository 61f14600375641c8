package com.daldenia.impact.chatkit.commons.models;

/**
 * Marks a message that carries content besides text.
 */
public interface MessageContentType extends IMessage {

    /**
     * A message with a non-null image url is drawn with the image holders.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
