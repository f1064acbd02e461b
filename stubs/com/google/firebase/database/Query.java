package com.google.firebase.database;

import java.util.List;

/**
 * Stand-in for com.google.firebase.database.Query: a path of the in-memory database, optionally
 * ordered by a child's value, that listeners are added to.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    /** The children come sorted by the value of this child of each (see Tree.children). */
    public Query orderByChild(String childPath) {
        // Only ordering; Firebase queries can also limit and filter, as limitToFirst or equalTo
        // do.
        return new Query(database, path, childPath);
    }

    /** Called with the current data right after adding, then after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(new FirebaseDatabase.Registration(path, orderBy, listener, null, false));
        return listener;
    }

    /** Called with each existing child as added, then on every added, changed or removed direct child. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(new FirebaseDatabase.Registration(path, orderBy, null, listener, false));
        return listener;
    }

    /** Called once, with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(new FirebaseDatabase.Registration(path, orderBy, listener, null, true));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }
}
