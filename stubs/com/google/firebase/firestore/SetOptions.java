// Stand-in for Firestore's SetOptions (Firestore is not served here): set() that merges into the
// stored document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
