/*
 * Groups one user's moments with the id, avatar and name to show for them, plus a viewer list, a
 * visibility flag and a counter of moments seen. The full constructor fills every field at once.
 * The no-arg constructor leaves the object references null and totalMomentsSee at 0 until setters
 * run. Lists are stored and returned by reference, so callers share them with the object.
 */
package com.daldenia.impact.model;

import java.util.ArrayList;
import java.util.List;

public class Stories {


    private String id;
    private String avatar;
    private String uid;
    private String username;
    private List<String> usersIds ;
    private ArrayList<Moment> momentzs;
    private Boolean canSeen;
    /**
     * A plain int, so it defaults to 0, not null.
     */
    private int totalMomentsSee;

    public int getTotalMomentsSee() {
        return totalMomentsSee;
    }

    public void setTotalMomentsSee(int totalMomentsSee) {
        this.totalMomentsSee = totalMomentsSee;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes canSeen as a primitive boolean and autoboxes it, so objects built here never hold a
     * null canSeen. Objects from the no-arg constructor hold null until setCanSeen is called.
     */
    public Stories(String id, String avatar, String uid, String username, List<String> usersIds, ArrayList<Moment> momentzs, boolean canSeen, int totalMomentsSee){
        this.id = id;
        this.avatar = avatar;
        this.uid= uid;
        this.username = username;
        this.usersIds = usersIds;
        // Keeps the caller's list rather than copying it, so later edits to that list change this
        // story's moments.
        this.momentzs = momentzs;
        this.canSeen = canSeen;
        this.totalMomentsSee =  totalMomentsSee;
    }

    /**
     * Leaves every field unset, so getCanSeen, getMomentzs and getUsersIds return null until set.
     */
    public Stories() {
    }

    public List<String> getUsersIds() {
        return usersIds;
    }

    public void setUsersIds(List<String> usersIds) {
        this.usersIds = usersIds;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public ArrayList<Moment> getMomentzs() {
        return momentzs;
    }

    public Boolean getCanSeen() {
        return canSeen;
    }

    public void setCanSeen(Boolean canSeen) {
        this.canSeen = canSeen;
    }

    public void setMomentzs(ArrayList<Moment> momentzs) {
        this.momentzs = momentzs;
    }
}
