package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.ChildEventListener: hears the direct children of a
 * path being added, changed or removed. previousChildName is the key of the child before it in
 * the query's order (null for the first).
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Never called by the stand-in. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called by the stand-in. */
    void onCancelled(DatabaseError error);
}
