// Stand-in for Firestore's CollectionReference (Firestore is not served here): a collection path in
// the in-process store; documents get 20-character auto ids.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.Main;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + FirebaseFirestore.trimSlashes(documentPath));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        firestore.set(reference.path, data, false);
        return Main.result(reference);
    }
}
