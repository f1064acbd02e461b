package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.ValueEventListener: hears the whole data at a path.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the stand-in. */
    void onCancelled(DatabaseError error);
}
