/*
 * Story-item bean that Firestore maps through its getters and setters and Android passes between
 * screens as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order. date travels as epoch milliseconds with -1 for null, and each boolean as one
 * byte. seenBy travels as its path string and is rebuilt on arrival against the default Firestore
 * instance.
 */
package com.daldenia.impact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;

/**
 * One story item of moments/{idUser}/moments/{idMoment}. seenBy points at the document that lists
 * who has seen it; in a parcel it travels as its path.
 */
public class Moment implements Parcelable {

    private String idMoment;
    private String idUser;
    private String url;
    private String uri;
    private String type;
    private Date date;
    private boolean isPrivate;
    private boolean ads;
    private String adsUrl;
    private String unityAndroidId;
    private String unityIosId;
    private boolean hasBeenSeen;
    private DocumentReference seenBy;

    /**
     * Firestore's mapping builds the bean with this and then calls the setters; the Parcel
     * constructor is separate.
     */
    public Moment() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * go at the same place in the other, or every later value is read from the wrong slot.
     */
    protected Moment(Parcel in) {
        idMoment = in.readString();
        idUser = in.readString();
        url = in.readString();
        uri = in.readString();
        type = in.readString();
        long time = in.readLong();
        // -1 stands for a null date, so a stored time of exactly -1 also comes back as null; for
        // 1700000000000 the result is new Date(1700000000000).
        date = time == -1 ? null : new Date(time);
        isPrivate = in.readByte() != 0;
        ads = in.readByte() != 0;
        adsUrl = in.readString();
        unityAndroidId = in.readString();
        unityIosId = in.readString();
        hasBeenSeen = in.readByte() != 0;
        String seenByPath = in.readString();
        // A null path means seenBy was null when written. Otherwise the path is split at its last
        // slash: a path a/b/c/d gives collection a/b/c and document d, on the default Firestore
        // instance.
        if (seenByPath != null) {
            int slash = seenByPath.lastIndexOf('/');
            seenBy = FirebaseFirestore.getInstance().collection(seenByPath.substring(0, slash))
                    .document(seenByPath.substring(slash + 1));
        }
    }

    /**
     * Android looks this field up by name when rebuilding a Moment from a parcel.
     */
    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idMoment);
        dest.writeString(idUser);
        dest.writeString(url);
        dest.writeString(uri);
        dest.writeString(type);
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeByte((byte) (ads ? 1 : 0));
        dest.writeString(adsUrl);
        dest.writeString(unityAndroidId);
        dest.writeString(unityIosId);
        dest.writeByte((byte) (hasBeenSeen ? 1 : 0));
        // Writes null when there is no reference, which the reading side checks before rebuilding
        // it.
        dest.writeString(seenBy == null ? null : seenBy.getPath());
    }

    public String getIdMoment() {
        return idMoment;
    }

    public void setIdMoment(String idMoment) {
        this.idMoment = idMoment;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * File name of the downloaded copy under the app's download folder, or null before download.
     */
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The getIsPrivate/setIsPrivate pair makes isPrivate the document key.
     */
    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean getAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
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

    public boolean getHasBeenSeen() {
        return hasBeenSeen;
    }

    public void setHasBeenSeen(boolean hasBeenSeen) {
        this.hasBeenSeen = hasBeenSeen;
    }

    public DocumentReference getSeenBy() {
        return seenBy;
    }

    public void setSeenBy(DocumentReference seenBy) {
        this.seenBy = seenBy;
    }
}
