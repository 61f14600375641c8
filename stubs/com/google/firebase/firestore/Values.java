// Stand-in helper for Cloud Firestore (not served here): copying, reading and ordering stored
// values the way Firestore orders them (null < booleans < numbers < timestamps < strings <
// references < arrays < maps).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    /** Marks a field the document does not have. */
    static final Object ABSENT = new Object();

    private Values() {
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap(FirebaseFirestore.castMap(value));
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** The value at a dotted field path, or ABSENT. */
    static Object field(Map<String, Object> fields, String fieldPath) {
        Object value = fields;
        for (String segment : fieldPath.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) {
                return ABSENT;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    /**
     * Byte blobs and geo points get no rank of their own here and fall into the map rank, whereas
     * Firestore ranks them between strings and references and between references and arrays.
     */
    static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof DocumentReference) return 6;
        if (value instanceof List) return 8;
        return 9;
    }

    static int compare(Object a, Object b) {
        int typeA = typeOrder(a);
        int typeB = typeOrder(b);
        if (typeA != typeB) {
            return Integer.compare(typeA, typeB);
        }
        switch (typeA) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // Mixed integer and double values are compared as doubles here, which loses
                // precision above 2^53, and Double.compare puts NaN after every number, whereas
                // Firestore compares mixed numbers exactly and sorts NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 6:
                return ((DocumentReference) a).path.compareTo(((DocumentReference) b).path);
            case 8: {
                List<?> listA = (List<?>) a;
                List<?> listB = (List<?>) b;
                for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                    int c = compare(listA.get(i), listB.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(listA.size(), listB.size());
            }
            default: {
                List<Map.Entry<String, Object>> entriesA = new ArrayList<>(new TreeMap<>(FirebaseFirestore.castMap(a)).entrySet());
                List<Map.Entry<String, Object>> entriesB = new ArrayList<>(new TreeMap<>(FirebaseFirestore.castMap(b)).entrySet());
                for (int i = 0; i < Math.min(entriesA.size(), entriesB.size()); i++) {
                    int c = entriesA.get(i).getKey().compareTo(entriesB.get(i).getKey());
                    if (c == 0) c = compare(entriesA.get(i).getValue(), entriesB.get(i).getValue());
                    if (c != 0) return c;
                }
                return Integer.compare(entriesA.size(), entriesB.size());
            }
        }
    }

    static boolean same(Object a, Object b) {
        return typeOrder(a) == typeOrder(b) && compare(a, b) == 0;
    }
}
