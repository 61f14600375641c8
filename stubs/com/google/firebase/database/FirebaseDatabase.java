// Stand-in for Firebase Realtime Database (not served here): an in-process JSON tree. Writes apply
// at once; value listeners fire on the main looper when attached and whenever their value changes.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.firebase.internal.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Map<String, Object> root = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A deep copy of the value at path, or null. */
    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return copy(node);
    }

    synchronized void write(String path, Object value) {
        String[] segments = segments(path);
        Object normalized = normalize(value);
        if (segments.length == 0) {
            root.clear();
            if (normalized instanceof Map) {
                root.putAll(castMap(normalized));
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> parent = root;
            for (int i = 0; i < segments.length - 1; i++) {
                parents.add(parent);
                Object child = parent.get(segments[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    parent.put(segments[i], child);
                }
                parent = castMap(child);
            }
            if (normalized == null) {
                parent.remove(segments[segments.length - 1]);
                // empty parents no longer exist
                for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                    parents.get(i).remove(segments[i]);
                    parent = parents.get(i);
                }
            } else {
                parent.put(segments[segments.length - 1], normalized);
            }
        }
        for (Watch watch : new ArrayList<>(watches)) {
            watch.check();
        }
    }

    /** Ints to Long, floats to Double; nulls and empty maps are no value. */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        // Doubles stay Double even when whole, whereas the Realtime Database hands 2.0 back as the
        // Long 2.
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Anything else, a List or a custom class included, is stored as given, whereas the
        // Realtime Database turns a List into children keyed "0", "1" and so on, and a custom
        // class into a map of its properties.
        return value;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    // ---- value listeners

    synchronized void watch(Query query, ValueEventListener listener, boolean once) {
        Watch watch = new Watch(query, listener, once);
        if (!once) {
            watches.add(watch);
        }
        watch.check();
    }

    synchronized void unwatch(ValueEventListener listener) {
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.listener == listener) {
                watch.active = false;
                watches.remove(watch);
            }
        }
    }

    private static final class Watch {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;
        boolean fired;
        Object last;

        Watch(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        void check() {
            DataSnapshot snapshot = query.snapshot();
            if (fired && Objects.equals(last, snapshot.value)) {
                return;
            }
            fired = true;
            last = snapshot.value;
            Main.post(() -> {
                if (active) {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }
}
