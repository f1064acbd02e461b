package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.DatabaseError: only a transaction handler that throws
 * makes one here (there are no permissions or network to fail).
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * Only a message here; Firebase's DatabaseError also has getCode.
     */
    public String getMessage() {
        return message;
    }
}
