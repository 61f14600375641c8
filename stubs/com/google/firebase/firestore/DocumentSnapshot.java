// Stand-in for Firestore's DocumentSnapshot (Firestore is not served here): a document's fields as
// read from the in-process store.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    final FirebaseFirestore firestore;
    final String path;
    /** The stored fields (never changed in place), or null when the document does not exist. */
    final Map<String, Object> fields;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> fields) {
        this.firestore = firestore;
        this.path = path;
        this.fields = fields;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(firestore, path);
    }

    public boolean exists() {
        return fields != null;
    }

    public Map<String, Object> getData() {
        return fields == null ? null : Values.copyMap(fields);
    }

    public Object get(String field) {
        if (fields == null) {
            return null;
        }
        Object value = Values.field(fields, field);
        return value == Values.ABSENT ? null : Values.copy(value);
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    public Date getDate(String field) {
        Timestamp timestamp = getTimestamp(field);
        return timestamp == null ? null : timestamp.toDate();
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : CustomClassMapper.convertToCustomClass(fields, valueType);
    }
}
