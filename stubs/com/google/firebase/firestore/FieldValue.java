// Stand-in for Firestore's FieldValue (Firestore is not served here): sentinels that the store
// applies to a field's current value when writing.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class FieldValue {

    FieldValue() {
    }

    abstract void applyTo(Map<String, Object> fields, String key);

    public static FieldValue delete() {
        return new FieldValue() {
            @Override
            void applyTo(Map<String, Object> fields, String key) {
                fields.remove(key);
            }
        };
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            void applyTo(Map<String, Object> fields, String key) {
                // The local clock's time is written at once here, while Firestore stores the
                // server's commit time and, by default, reads the field as null in local snapshots
                // until the write is confirmed.
                fields.put(key, Timestamp.now());
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        List<?> values = (List<?>) CustomClassMapper.serialize(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            void applyTo(Map<String, Object> fields, String key) {
                List<Object> array = current(fields, key);
                for (Object value : values) {
                    if (!contains(array, value)) {
                        array.add(value);
                    }
                }
                fields.put(key, array);
            }
        };
    }

    public static FieldValue arrayRemove(Object... elements) {
        List<?> values = (List<?>) CustomClassMapper.serialize(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            void applyTo(Map<String, Object> fields, String key) {
                List<Object> array = current(fields, key);
                array.removeIf(element -> contains(values, element));
                fields.put(key, array);
            }
        };
    }

    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            void applyTo(Map<String, Object> fields, String key) {
                Object old = fields.get(key);
                if (old instanceof Long) {
                    long sum = (Long) old + l;
                    // saturates on overflow, as Firestore does
                    if (((Long) old ^ sum) < 0 && ((Long) old ^ l) >= 0) sum = (Long) old < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
                    fields.put(key, sum);
                } else if (old instanceof Double) {
                    fields.put(key, (Double) old + l);
                } else {
                    fields.put(key, l);
                }
            }
        };
    }

    private static List<Object> current(Map<String, Object> fields, String key) {
        Object old = fields.get(key);
        return old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
    }

    private static boolean contains(List<?> list, Object value) {
        for (Object element : list) {
            if (Values.same(element, value)) {
                return true;
            }
        }
        return false;
    }
}
