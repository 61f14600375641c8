// Stand-in for Realtime Database's DataSnapshot (not served here): a copy of a node's value, with
// its children in key order (or value order for an orderByValue query).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    final Object value;
    private final boolean byValue;

    DataSnapshot(String key, Object value, boolean byValue) {
        this.key = key;
        this.value = value;
        this.byValue = byValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * Gives a Map for every node with children, while the Realtime Database gives a List when the
     * keys are mostly consecutive integers from 0.
     */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : sorted(FirebaseDatabase.castMap(value), byValue)) {
                children.add(new DataSnapshot(child.getKey(), child.getValue(), false));
            }
        }
        return children;
    }

    /** Keys that are 32-bit ints first, by number, then the rest; by value first when asked. */
    static List<Map.Entry<String, Object>> sorted(Map<String, Object> children, boolean byValue) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children.entrySet());
        entries.sort((a, b) -> {
            int c = byValue ? compareValues(a.getValue(), b.getValue()) : 0;
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        });
        return entries;
    }

    private static int compareKeys(String a, String b) {
        Integer intA = asInt(a);
        Integer intB = asInt(b);
        if (intA != null && intB != null) return Integer.compare(intA, intB);
        if (intA != null) return -1;
        if (intB != null) return 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return key.matches("-?[0-9]+") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** false < true < numbers < strings < objects. */
    private static int compareValues(Object a, Object b) {
        int typeA = rank(a);
        int typeB = rank(b);
        if (typeA != typeB) return Integer.compare(typeA, typeB);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) return 0;
        if (value instanceof Number) return 1;
        if (value instanceof String) return 2;
        return 3;
    }
}
