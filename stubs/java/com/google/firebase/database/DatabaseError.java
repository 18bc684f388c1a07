package com.google.firebase.database;

/**
 * Stands in for the Firebase Realtime Database error given to onCancelled. The in-memory
 * database never cancels a listener, so none is ever made.
 */
public final class DatabaseError {

    private DatabaseError() {
    }
}
