package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.Transaction: the handler of
 * DatabaseReference.runTransaction and its two outcomes.
 */
public class Transaction {

    private Transaction() { }

    public interface Handler {
        /** Runs on the current data; return success(data) to write it, abort() to leave it. */
        Result doTransaction(MutableData currentData);

        /** committed tells whether the data was written; currentData is what is now at the path. */
        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(true, data);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
