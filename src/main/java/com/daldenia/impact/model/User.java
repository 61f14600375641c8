/*
 * Bean that Firestore maps through the no-argument constructor and getter/setter pairs. A setter
 * runs only for a key present in the document, so missing keys keep the defaults below. id, uid,
 * username, impactStartDate and socialLinks have no default and start null, the booleans start
 * false, and trialDaysLeft starts at 0.
 */
package com.daldenia.impact.model;

import java.util.ArrayList;

/**
 * Public profile stored in users/{uid}. Text fields start empty rather than null, so a profile
 * that never filled one in still displays and serialises. follow is worked out on the device for
 * the profile being viewed.
 */
public class User {

    /**
     * id and uid are separate keys; nothing here copies one into the other or keeps them equal.
     */
    private String id;
    private String uid;
    private String username;
    private String name = "";
    private String avatar = "";
    private String avatarThumbnail = "";
    private boolean isCertified;
    private String location = "";
    private String website = "";
    private String biography = "";
    private String welcomeImpact = "";
    private String instagram = "";
    private String twitter = "";
    private String youtube = "";
    private String facebook = "";
    /**
     * Null, not empty, until set or read, unlike the text fields.
     */
    private ArrayList<String> socialLinks;
    private boolean adultAccount;
    private boolean privateAccount;
    private boolean refusesMessages;
    /**
     * Mapped independently of name; neither setter touches the other field.
     */
    private String fullName = "";
    private String impactStartDate;
    /**
     * Mapped through getIsTrial/setIsTrial, so the document key is isTrial.
     */
    private boolean isTrial;
    /**
     * A document without this key leaves it at 0, the same as a stored 0.
     */
    private int trialDaysLeft;
    /**
     * These start empty here, while the same-named Moment fields start null.
     */
    private String unityAndroidId = "";
    private String unityIosId = "";
    /**
     * Has a getter and setter like the stored fields, so saving a User through the Firestore
     * mapping writes follow too; a value read back is whatever was saved.
     */
    private boolean follow;

    /**
     * Firestore's toObject needs this constructor; the field initialisers above run before any
     * setter.
     */
    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * username has no default, unlike name, so a profile read without the key returns null here.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarThumbnail() {
        return avatarThumbnail;
    }

    /**
     * Separate from avatar; setting one never updates the other.
     */
    public void setAvatarThumbnail(String avatarThumbnail) {
        this.avatarThumbnail = avatarThumbnail;
    }

    /**
     * Stored as "isCertified", the key the followers documents also use.
     */
    public boolean getIsCertified() {
        return isCertified;
    }

    public void setIsCertified(boolean certified) {
        isCertified = certified;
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

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this User.
     */
    public ArrayList<String> getSocialLinks() {
        return socialLinks;
    }

    public void setSocialLinks(ArrayList<String> socialLinks) {
        // Keeps the caller's list rather than a copy.
        this.socialLinks = socialLinks;
    }

    public boolean getAdultAccount() {
        return adultAccount;
    }

    public void setAdultAccount(boolean adultAccount) {
        this.adultAccount = adultAccount;
    }

    public boolean getPrivateAccount() {
        return privateAccount;
    }

    public void setPrivateAccount(boolean privateAccount) {
        this.privateAccount = privateAccount;
    }

    public boolean getRefusesMessages() {
        return refusesMessages;
    }

    public void setRefusesMessages(boolean refusesMessages) {
        this.refusesMessages = refusesMessages;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * ISO text such as "2020-01-31T10:00:00Z"; null until the user has started.
     */
    public String getImpactStartDate() {
        return impactStartDate;
    }

    public void setImpactStartDate(String impactStartDate) {
        this.impactStartDate = impactStartDate;
    }

    public boolean getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(boolean trial) {
        isTrial = trial;
    }

    public int getTrialDaysLeft() {
        return trialDaysLeft;
    }

    /**
     * No range check: any int, negative included, is stored as given.
     */
    public void setTrialDaysLeft(int trialDaysLeft) {
        this.trialDaysLeft = trialDaysLeft;
    }

    public String getUnityAndroidId() {
        return unityAndroidId;
    }

    public void setUnityAndroidId(String unityAndroidId) {
        this.unityAndroidId = unityAndroidId;
    }

    public String getUnityIosId() {
        return unityIosId;
    }

    public void setUnityIosId(String unityIosId) {
        this.unityIosId = unityIosId;
    }

    public boolean getFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
