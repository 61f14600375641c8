/*
 * Bean that Firestore maps through the no-argument constructor and the getter/setter pairs, each
 * pair giving one document key. The seven-argument constructor fills everything except date and
 * type, which stay null and 0 until set.
 */
package com.daldenia.impact.model;

import java.util.Date;

/**
 * One followers document: followerId follows userId. The profile fields are copies of the
 * follower's profile taken when the follow was made.
 */
public class Follow {

    private String uid;
    private String followerId;
    private String userId;
    private String username;
    private String name;
    private String avatarThumbnail;
    /**
     * Mapped through getIsCertified/setIsCertified, so the document key is isCertified.
     */
    private boolean isCertified;
    private Date date;
    /**
     * List row kind chosen on the device (1 search result, 2 group member).
     */
    private int type;

    /**
     * Firestore's toObject needs this: it builds the bean empty and then calls a setter for each
     * key it finds.
     */
    public Follow() {
    }

    /**
     * Leaves date null and type 0; the caller sets them afterwards if needed.
     */
    public Follow(String uid, String followerId, String userId, String username, String name, String avatarThumbnail, boolean isCertified) {
        this.uid = uid;
        this.followerId = followerId;
        this.userId = userId;
        this.username = username;
        this.name = name;
        this.avatarThumbnail = avatarThumbnail;
        this.isCertified = isCertified;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFollowerId() {
        return followerId;
    }

    public void setFollowerId(String followerId) {
        this.followerId = followerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarThumbnail() {
        return avatarThumbnail;
    }

    public void setAvatarThumbnail(String avatarThumbnail) {
        this.avatarThumbnail = avatarThumbnail;
    }

    public boolean getIsCertified() {
        return isCertified;
    }

    public void setIsCertified(boolean certified) {
        isCertified = certified;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * type has a getter and setter like the stored fields, so saving a Follow through the
     * Firestore mapping writes type as well.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
