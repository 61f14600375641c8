// Stand-in for Firestore's DocumentChange (Firestore is not served here): one document that entered
// (ADDED), changed in (MODIFIED) or left (REMOVED) a query's results. Ordered as Firestore orders
// them: removals, then additions, then modifications, each in query order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This stub has no getOldIndex or getNewIndex, unlike Firestore, whose DocumentChange gives each
 * change's old and new positions in the query results.
 */
public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    private DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    static List<DocumentChange> between(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        Map<String, QueryDocumentSnapshot> now = new HashMap<>();
        List<DocumentChange> removed = new ArrayList<>();
        List<DocumentChange> added = new ArrayList<>();
        List<DocumentChange> modified = new ArrayList<>();
        if (before != null) {
            for (QueryDocumentSnapshot document : before) {
                old.put(document.path, document);
            }
        }
        for (QueryDocumentSnapshot document : after) {
            now.put(document.path, document);
            QueryDocumentSnapshot previous = old.get(document.path);
            if (previous == null) {
                added.add(new DocumentChange(Type.ADDED, document));
            } else if (!Objects.equals(previous.fields, document.fields)) {
                modified.add(new DocumentChange(Type.MODIFIED, document));
            }
        }
        if (before != null) {
            for (QueryDocumentSnapshot document : before) {
                if (!now.containsKey(document.path)) {
                    removed.add(new DocumentChange(Type.REMOVED, document));
                }
            }
        }
        removed.addAll(added);
        removed.addAll(modified);
        return removed;
    }
}
