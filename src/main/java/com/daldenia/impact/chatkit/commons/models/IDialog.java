/*
 * DialogsListAdapter reads the name, photo url, last message and its date from each conversation,
 * and sortByLastMessageDate orders by that date with null dates last.
 */
package com.daldenia.impact.chatkit.commons.models;

import java.util.Date;
import java.util.List;

/**
 * A conversation shown by DialogsListAdapter.
 */
public interface IDialog<MESSAGE extends IMessage> {
    String getUid();

    String getDialogPhoto();

    String getDialogName();

    List<String> getUsers();

    int getUnreadCount();

    String getLastMessage();

    void setLastMessage(String lastMessage);

    String getLastMessageUserId();

    void setLastMessageUserId(String lastMessageUserId);

    Date getLastMessageDate();

    void setLastMessageDate(Date lastMessageDate);
}
