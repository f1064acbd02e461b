package com.google.firebase.database;

import java.util.List;

/**
 * Stand-in for com.google.firebase.database.DatabaseReference: a location in the in-memory
 * database (FirebaseDatabase) to read, write and listen to.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** childPath may hold several levels, "a/b". */
    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, Tree.append(path, childPath));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    /** Stores a String, a number (read back as Long), a Boolean or a Map (replacing the whole subtree); null removes. */
    public void setValue(Object value) {
        // Returns nothing; Firebase's setValue returns a Task to wait for the write.
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.runTransaction(path, handler);
    }
}
