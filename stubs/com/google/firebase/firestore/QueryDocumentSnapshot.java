// Stand-in for Firestore's QueryDocumentSnapshot (Firestore is not served here): a document that a
// query returned, so it always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> fields) {
        super(firestore, path, fields);
    }
}
