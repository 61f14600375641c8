/*
 * Bean that Firestore fills through the no-argument constructor and setters; the six-argument
 * constructor builds a tweet to save and leaves user null. The constructor and setters keep the
 * objects they are given, so the list passed as destinationUsersId is shared with the caller, not
 * copied.
 */
package com.daldenia.impact.model;

import java.util.Date;
import java.util.List;

/**
 * One tweets document. user is the owner's profile, joined on the device after loading.
 */
public class Tweet {

    private Date date;
    private String ownerId;
    private String content;
    private String link;
    private String imageUrl;
    private List<String> destinationUsersId;
    /**
     * Has a getter and setter like the document fields, so saving a Tweet through the Firestore
     * mapping with user set writes the profile into the document too.
     */
    private User user;

    public Tweet() {
    }

    /**
     * date comes from the caller; nothing here fills in the current time.
     */
    public Tweet(Date date, String ownerId, String content, String link, String imageUrl, List<String> destinationUsersId) {
        this.date = date;
        this.ownerId = ownerId;
        this.content = content;
        this.link = link;
        this.imageUrl = imageUrl;
        this.destinationUsersId = destinationUsersId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getDestinationUsersId() {
        return destinationUsersId;
    }

    public void setDestinationUsersId(List<String> destinationUsersId) {
        this.destinationUsersId = destinationUsersId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
