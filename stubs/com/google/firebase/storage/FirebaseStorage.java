// Stand-in for Cloud Storage for Firebase (not served here): objects are files in a folder of their
// own beside the app's files, out of reach of the app's own file handling, in folders that mirror
// the download-URL layout, <bucket>/o/<url-encoded path>, so a
// download URL is a file:// Uri that Glide and downloaders read directly.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final FirebaseApp app;
    private final String bucket;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        this.bucket = app.getApplicationContext().getPackageName() + ".appspot.com";
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    FirebaseApp getApp() {
        return app;
    }

    File file(String path) {
        return new File(app.getApplicationContext().getDir("firebase-storage", 0), bucket + "/o/" + Uri.encode(path));
    }
}
