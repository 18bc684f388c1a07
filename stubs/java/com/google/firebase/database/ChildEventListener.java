package com.google.firebase.database;

/**
 * Stands in for the Firebase Realtime Database child listener: told when a direct child of the
 * listened node is added, changed or removed. The stand-in never reorders children, so
 * onChildMoved is not called; it passes null as the previous child's name and never cancels.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
