// Stand-in for Firestore's ListenerRegistration (Firestore is not served here).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
