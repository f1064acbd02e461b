package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.google.firebase.database.MutableData: the data a transaction works on. Children
 * share one working copy, which is written to the database only if the handler returns success.
 */
public class MutableData {

    private static final class Working {
        Object value;
    }

    private final Working working;
    private final List<String> path;

    MutableData(Object current) {
        this(new Working(), Collections.<String>emptyList());
        // Starts from the stored data; Firebase's first try may get null.
        working.value = current;
    }

    private MutableData(Working working, List<String> path) {
        this.working = working;
        this.path = path;
    }

    public MutableData child(String childPath) {
        return new MutableData(working, Tree.append(path, childPath));
    }

    public boolean hasChild(String childPath) {
        return Tree.get(working.value, Tree.append(path, childPath)) != null;
    }

    /** Same kinds of values as DatabaseReference.setValue. */
    public void setValue(Object value) {
        working.value = Tree.set(working.value, path, 0, Tree.fromJava(value));
    }

    /** The data here, in stored form. */
    Object value() {
        return Tree.get(working.value, path);
    }
}
