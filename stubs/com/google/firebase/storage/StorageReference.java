// Stand-in for Cloud Storage's StorageReference (not served here): an object path; its bytes are a
// file in the storage folder beside the app's files (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.Main;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                child.append(child.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, child.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : storage.getApp().getApplicationContext().getContentResolver().openInputStream(uri)) {
            // The copy runs synchronously on the calling thread, unlike Cloud Storage, which
            // uploads in the background; only progress and completion are posted.
            task.upload(in, storage.file(path));
        } catch (Exception e) {
            task.fail(e);
        }
        return task;
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            task.upload(new ByteArrayInputStream(bytes), storage.file(path));
        } catch (Exception e) {
            task.fail(e);
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = storage.file(path);
        return file.exists() ? Main.result(Uri.fromFile(file)) : Main.failure(notFound());
    }

    public Task<Void> delete() {
        return storage.file(path).delete() ? Main.result(null) : Main.failure(notFound());
    }

    private static Exception notFound() {
        // This is a plain Exception, unlike Cloud Storage, which fails with a StorageException
        // whose error code is ERROR_OBJECT_NOT_FOUND.
        return new Exception("Object does not exist at location.");
    }
}
