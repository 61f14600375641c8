/*
 * Bean that Firestore fills through the no-argument constructor and setters. Unlike User, every
 * String and list starts null and refusesMessages starts false, so a key missing from the document
 * reads back as null or false here. email and labelLinks exist here but not in User.
 */
package com.daldenia.impact.model;

import java.util.ArrayList;

/**
 * The editable part of users/{uid}, read by the profile settings screens.
 */
public class UserUpdated {

    private String uid;
    private String username;
    private String name;
    /**
     * Mapped to the key email; User has no such property, so reading the same document into User
     * leaves this value out.
     */
    private String email;
    private String location;
    private String website;
    private String biography;
    private String welcomeImpact;
    private boolean refusesMessages;
    private ArrayList<String> socialLinks;
    private ArrayList<String> labelLinks;

    /**
     * Needed by Firestore's toObject, which creates the bean empty before calling the setters.
     */
    public UserUpdated() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getWelcomeImpact() {
        return welcomeImpact;
    }

    public void setWelcomeImpact(String welcomeImpact) {
        this.welcomeImpact = welcomeImpact;
    }

    public boolean getRefusesMessages() {
        return refusesMessages;
    }

    public void setRefusesMessages(boolean refusesMessages) {
        this.refusesMessages = refusesMessages;
    }

    public ArrayList<String> getSocialLinks() {
        // Returns the list itself, not a copy; the same holds for labelLinks.
        return socialLinks;
    }

    public void setSocialLinks(ArrayList<String> socialLinks) {
        // Keeps the caller's list, so later changes to it show up here.
        this.socialLinks = socialLinks;
    }

    public ArrayList<String> getLabelLinks() {
        return labelLinks;
    }

    public void setLabelLinks(ArrayList<String> labelLinks) {
        this.labelLinks = labelLinks;
    }
}
