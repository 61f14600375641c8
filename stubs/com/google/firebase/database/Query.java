// Stand-in for Realtime Database's Query (not served here): orderByValue, equalTo and limitToFirst
// over the children of a node of the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final Object NONE = new Object();

    final FirebaseDatabase database;
    final String path;
    private boolean orderByValue;
    private Object equalTo = NONE;
    private int limitToFirst = -1;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByValue = orderByValue;
        query.equalTo = equalTo;
        query.limitToFirst = limitToFirst;
        return query;
    }

    public Query orderByValue() {
        Query query = copy();
        query.orderByValue = true;
        return query;
    }

    public Query equalTo(boolean value) {
        Query query = copy();
        query.equalTo = value;
        return query;
    }

    /**
     * A limit of zero or below is taken here without a check: zero yields no children, and below
     * zero means no limit. Realtime Database instead throws IllegalArgumentException for any limit
     * that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limitToFirst = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.watch(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.watch(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unwatch(listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        Object value = database.read(path);
        if (!orderByValue && equalTo == NONE && limitToFirst < 0) {
            return new DataSnapshot(key, value, false);
        }
        if (!(value instanceof Map)) {
            return new DataSnapshot(key, null, orderByValue);
        }
        List<Map.Entry<String, Object>> children = DataSnapshot.sorted(FirebaseDatabase.castMap(value), orderByValue);
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limitToFirst >= 0 && result.size() >= limitToFirst) {
                break;
            }
            if (equalTo == NONE || equalTo.equals(child.getValue())) {
                result.put(child.getKey(), child.getValue());
            }
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result, orderByValue);
    }
}
