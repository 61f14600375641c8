// Stand-in for Cloud Firestore (not served here): an in-process document store. Documents live in
// memory for the life of the default FirebaseApp; the server-side documents the app expects are
// loaded at start from the class-path resource firebase-seed.json (stubs/firebase-seed.json).
// Writes apply at once; snapshot listeners and Task results are delivered on the main looper.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;
import com.google.firebase.internal.Main;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseApp app;
    /** Document path -> fields. Stored maps are never changed in place, only replaced. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
        loadSeed();
        FollowerCounters.start(this);
    }

    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, trimSlashes(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, trimSlashes(documentPath));
    }

    static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    // ---- reads

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(this, path, documents.get(path));
    }

    /** The documents directly in a collection, in document-id order. */
    synchronized List<QueryDocumentSnapshot> collectionDocuments(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (e.getKey().indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(this, e.getKey(), e.getValue()));
            }
        }
        return result;
    }

    // ---- writes

    synchronized void set(String path, Object data, boolean merge) {
        // Every write is applied with no security-rule check, whereas Cloud Firestore evaluates
        // the project's rules and can reject a write with an error.
        Object input = CustomClassMapper.serialize(data);
        if (!(input instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + data.getClass().getName());
        }
        Map<String, Object> existing = documents.get(path);
        Map<String, Object> fields = merge && existing != null ? Values.copyMap(existing) : new HashMap<>();
        apply(fields, castMap(input), merge);
        documents.put(path, fields);
        changed();
    }

    /** Field paths (dotted) -> values; fails when the document does not exist. */
    synchronized boolean update(String path, Map<String, Object> updates) {
        Map<String, Object> existing = documents.get(path);
        if (existing == null) {
            return false;
        }
        Map<String, Object> fields = Values.copyMap(existing);
        for (Map.Entry<String, Object> e : updates.entrySet()) {
            String[] segments = e.getKey().split("\\.");
            Map<String, Object> parent = fields;
            for (int i = 0; i < segments.length - 1; i++) {
                Object child = parent.get(segments[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    parent.put(segments[i], child);
                }
                parent = castMap(child);
            }
            Map<String, Object> one = new HashMap<>();
            one.put(segments[segments.length - 1], CustomClassMapper.serialize(e.getValue()));
            apply(parent, one, false);
        }
        documents.put(path, fields);
        changed();
        return true;
    }

    synchronized void delete(String path) {
        if (documents.remove(path) != null) {
            changed();
        }
    }

    /** Writes serialized input into target; FieldValues transform the target's current values. */
    private static void apply(Map<String, Object> target, Map<String, Object> input, boolean merge) {
        for (Map.Entry<String, Object> e : input.entrySet()) {
            Object value = e.getValue();
            if (value instanceof FieldValue) {
                ((FieldValue) value).applyTo(target, e.getKey());
            } else if (value instanceof Map) {
                Object old = target.get(e.getKey());
                Map<String, Object> nested = merge && old instanceof Map ? castMap(old) : new HashMap<>();
                apply(nested, castMap(value), merge);
                target.put(e.getKey(), nested);
            } else {
                target.put(e.getKey(), value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    // ---- snapshot listeners

    synchronized ListenerRegistration watch(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
        return add(new Watch() {
            DocumentSnapshot last;

            @Override
            void check() {
                DocumentSnapshot now = read(reference.path);
                if (last != null && last.exists() == now.exists() && Objects.equals(last.fields, now.fields)) {
                    return;
                }
                last = now;
                // The error argument is always null in this stub, here and for query listeners;
                // real Firestore listeners can receive a FirebaseFirestoreException, for example
                // when the server rejects the listen.
                deliver(() -> listener.onEvent(now, null));
            }
        });
    }

    synchronized ListenerRegistration watch(Query query, EventListener<QuerySnapshot> listener) {
        return add(new Watch() {
            List<QueryDocumentSnapshot> last;

            @Override
            void check() {
                List<QueryDocumentSnapshot> now = query.run();
                List<DocumentChange> changes = DocumentChange.between(last, now);
                if (last != null && changes.isEmpty()) {
                    return;
                }
                last = now;
                QuerySnapshot snapshot = new QuerySnapshot(now, changes);
                deliver(() -> listener.onEvent(snapshot, null));
            }
        });
    }

    private ListenerRegistration add(Watch watch) {
        watches.add(watch);
        watch.check();
        return watch;
    }

    private void changed() {
        for (Watch watch : new ArrayList<>(watches)) {
            watch.check();
        }
    }

    private abstract class Watch implements ListenerRegistration {
        private boolean active = true;

        abstract void check();

        void deliver(Runnable event) {
            Main.post(() -> {
                if (active) {
                    event.run();
                }
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                watches.remove(this);
            }
        }
    }

    // ---- seed: {"firestore": {"collection/document": {fields}}}

    private void loadSeed() {
        try (InputStream in = FirebaseFirestore.class.getClassLoader().getResourceAsStream("firebase-seed.json")) {
            if (in == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject seed = new JSONObject(bytes.toString("UTF-8")).optJSONObject("firestore");
            if (seed == null) {
                return;
            }
            for (Iterator<String> paths = seed.keys(); paths.hasNext(); ) {
                String path = paths.next();
                documents.put(trimSlashes(path), castMap(CustomClassMapper.serialize(fromJson(seed.get(path)))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read firebase-seed.json", e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
