// Stand-in for Realtime Database's DatabaseError (not served here): the in-process tree never
// cancels a listener, so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
