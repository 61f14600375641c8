package com.daldenia.impact.chatkit.commons.models;

import java.util.Date;

/**
 * A message shown by MessagesListAdapter. getUser returns the sender's id: a message whose sender
 * id is the adapter's sender id is drawn as outgoing.
 */
public interface IMessage {
    String getId();

    String getMessage();

    String getUser();

    Date getSentAt();

    Boolean getWizz();
}
