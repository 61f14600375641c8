/*
 * Holds one conversation's data as a plain bean that implements the chat kit's IDialog interface
 * over Message, so dialog-list code can read its id, photo, name, members and unread count through
 * that interface. Extra fields such as the archive, group, approval and mute data, along with the
 * owner id, are reached only through this class's own accessors. The interface getters for photo
 * and name read the same fields as getChatPhoto and getChatName, so either setter changes both
 * views. Every method reads or writes a single field with no checks.
 */
package com.daldenia.impact.model;

import com.daldenia.impact.chatkit.commons.models.IDialog;

import java.util.Date;
import java.util.List;

public class Chat  implements IDialog<Message> {

    private String uid;
    /**
     * Stored and returned as the same list reference, so changes made through a caller's copy of
     * the list show up here.
     */
    private List<String> users;
    private List<String> usersWhoHaveMuted;
    /**
     * These boxed flags start as null, not false, until set, so unboxing them before a setter runs
     * throws a NullPointerException.
     */
    private Boolean isArchived, isGroupChat, isPendingApproval;
    private String chatPhoto;
    private String chatName;
    private String ownerId;
    private String lastMessage;
    private String lastMessageUserId;
    private Date lastMessageDate;
    /**
     * Starts at 0, and only setUnreadCount changes it.
     */
    private int unreadCount;
    /**
     * Kept apart from users: setUsers does not update it, so the caller must keep the two
     * consistent.
     */
    private String usersConcatenated;
    /**
     * Unlike the three flags above, both of these start as false rather than null.
     */
    private Boolean ownerWizzDisabled = false;
    private Boolean partnerWizzDisabled = false;

    public Boolean getOwnerWizzDisabled() {
        return ownerWizzDisabled;
    }

    public void setOwnerWizzDisabled(Boolean ownerWizzDisabled) {
        this.ownerWizzDisabled = ownerWizzDisabled;
    }

    public Boolean getPartnerWizzDisabled() {
        return partnerWizzDisabled;
    }

    public void setPartnerWizzDisabled(Boolean partnerWizzDisabled) {
        this.partnerWizzDisabled = partnerWizzDisabled;
    }

    @Override
    public String getUid() {
        return uid;
    }

    /**
     * Reads chatPhoto, the same field getChatPhoto returns.
     */
    @Override
    public String getDialogPhoto() {
        return chatPhoto;
    }

    /**
     * Reads chatName, the same field getChatName returns.
     */
    @Override
    public String getDialogName() {
        return chatName;

    }
    @Override
    public List<String> getUsers() {
        // Returns the stored list itself, not a copy.
        return users;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public String getUsersConcatenated() {
        return usersConcatenated;
    }

    public void setUsersConcatenated(String usersConcatenated) {
        this.usersConcatenated = usersConcatenated;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChatPhoto() {
        return chatPhoto;
    }

    public void setChatPhoto(String chatPhoto) {
        this.chatPhoto = chatPhoto;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /**
     * Stores the given reference as is; usersConcatenated is left unchanged.
     */
    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getUsersWhoHaveMuted() {
        return usersWhoHaveMuted;
    }

    public void setUsersWhoHaveMuted(List<String> usersWhoHaveMuted) {
        this.usersWhoHaveMuted = usersWhoHaveMuted;
    }

    public Boolean getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(Boolean archived) {
        isArchived = archived;
    }

    public Boolean getIsGroupChat() {
        return isGroupChat;
    }

    public void setIsGroupChat(Boolean groupChat) {
        isGroupChat = groupChat;
    }

    public Boolean getIsPendingApproval() {
        return isPendingApproval;
    }

    public void setIsPendingApproval(Boolean pendingApproval) {
        isPendingApproval = pendingApproval;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String getLastMessage() {
        return lastMessage;
    }

    @Override
    public String getLastMessageUserId() {
        return lastMessageUserId;
    }

    @Override
    public void setLastMessageUserId(String lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    @Override
    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    @Override
    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }
}
