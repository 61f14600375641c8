// Stand-in for Firestore's DocumentReference (Firestore is not served here): a document path in the
// in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.Main;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.trimSlashes(collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        return Main.result(firestore.read(path));
    }

    public Task<Void> set(Object data) {
        firestore.set(path, data, false);
        return Main.result(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        firestore.set(path, data, options.merge);
        return Main.result(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.update(path, data)) {
            return Main.failure(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND));
        }
        return Main.result(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // With an odd number of extra arguments, the last name is dropped without a value here.
        // Firestore throws IllegalArgumentException when field names and values do not come in
        // pairs.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        firestore.delete(path);
        return Main.result(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(this, listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path)
                && ((DocumentReference) other).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
