/*
 * Represents one chat message for the chat kit's IMessage and image content type, and maps to
 * stored documents through Firestore's PropertyName annotations. The image URL is read and written
 * under the stored name "imagePath", and the flag under "isWizz". The interface's getUser returns
 * the sender id string, not the User object that setUser stores.
 */
package com.daldenia.impact.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.daldenia.impact.chatkit.commons.models.IMessage;
import com.daldenia.impact.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements IMessage, MessageContentType.Image,MessageContentType {

    private String id;
    private String  message;
    private String senderId;
    @Exclude
    private User user;
    private Date sentAt;
    private Image image;
    private String imageUrl ;
    /**
     * Defaults to false rather than null, so getWizz returns a value even when the stored document
     * lacks the field.
     */
    private Boolean isWizz  = false;

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Returns senderId; the User object kept by setUser is a separate field.
     */
    @Exclude
    @Override
    public String getUser() {
        return this.senderId;
    }

    @Override
    public Date getSentAt() {
        return this.sentAt;
    }
    /**
     * Stored under "imagePath" rather than "imageUrl"; the setter carries the same name so reads
     * and writes match.
     */
    @PropertyName("imagePath")
    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }



    public void setId(String id) {
        this.id = id;
    }

    @Exclude
    public void setUser(User user) {
        this.user = user;
    }
    public Image getImage() {
        return image;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }



    public void setMessage(String message) {
        this.message = message;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }
    @PropertyName("imagePath")
    public void setImageUrl(String imageurl) {
        this.imageUrl = imageurl;
    }

    /**
     * Both accessors use "isWizz" so the stored name keeps the "is" prefix that the bean name
     * getWizz would drop.
     */
    @PropertyName("isWizz")
    @Override
    public Boolean getWizz() {
        return isWizz;
    }

    @PropertyName("isWizz")
    public void setWizz(Boolean wizz) {
        isWizz = wizz;
    }

    public static class Image {
        private String url;

        public Image( String url) {
            this.url = url;
        }
    }

    /**
     * Returns the constant "Sent" whatever the message's state is.
     */
    public String getStatus() {
        return "Sent";}
}
