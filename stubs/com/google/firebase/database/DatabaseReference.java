// Stand-in for Realtime Database's DatabaseReference (not served here): a path in the in-process
// tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.Main;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                child.append(child.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new DatabaseReference(database, child.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Main.result(null);
    }

    /**
     * Writes and notifies entry by entry, whereas the Realtime Database applies the whole update
     * atomically, with one event.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            database.write(child(e.getKey()).path, e.getValue());
        }
        return Main.result(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Main.result(null);
    }
}
