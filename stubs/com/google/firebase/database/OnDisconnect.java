package com.google.firebase.database;

import java.util.List;

/**
 * Stand-in for com.google.firebase.database.OnDisconnect: the writes to make when this client
 * disconnects. They are kept per path (a later one replaces an earlier one, cancel drops those at
 * and below the path), but nothing disconnects inside one process, so they never run.
 */
public class OnDisconnect {

    private final FirebaseDatabase database;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public void setValue(Object value) {
        // Returns nothing; Firebase returns a Task.
        database.keepDisconnectWrite(path, value);
    }

    public void removeValue() {
        database.keepDisconnectWrite(path, null);
    }

    public void cancel() {
        database.cancelDisconnectWrites(path);
    }
}
