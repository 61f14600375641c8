// Stand-in for the server-side function that keeps the Realtime Database's follower counters: whenever
// Firestore's followers collection changes, counters/totalFollowers/<userId> and counters/totalFollowing/<followerId>
// are set to the number of followers documents with that userId / followerId (Long values). The Firestore
// stand-in starts it with its store.
package com.google.firebase.firestore;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

final class FollowerCounters implements EventListener<QuerySnapshot> {

    /** Counter path -> the value last written there. */
    private final Map<String, Long> written = new HashMap<>();

    static void start(FirebaseFirestore firestore) {
        firestore.collection("followers").addSnapshotListener(new FollowerCounters());
    }

    @Override
    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
        Map<String, Long> counts = new HashMap<>();
        for (String path : written.keySet()) counts.put(path, 0L);
        for (QueryDocumentSnapshot document : snapshot) {
            count(counts, "totalFollowers/", document.getString("userId"));
            count(counts, "totalFollowing/", document.getString("followerId"));
        }
        DatabaseReference counters = FirebaseDatabase.getInstance().getReference().child("counters");
        for (Map.Entry<String, Long> count : counts.entrySet()) {
            if (!count.getValue().equals(written.put(count.getKey(), count.getValue()))) {
                counters.child(count.getKey()).setValue(count.getValue());
            }
        }
    }

    private static void count(Map<String, Long> counts, String counter, String uid) {
        if (uid != null) counts.merge(counter + uid, 1L, Long::sum);
    }
}
