package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.DataSnapshot: the data at one location at one moment
 * (an unchanging part of the in-memory tree).
 */
public class DataSnapshot {

    private final String key;
    private final Object node;
    private final String orderBy;

    DataSnapshot(String key, Object node, String orderBy) {
        this.key = key;
        this.node = node;
        this.orderBy = orderBy;
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, a Map<String, Object> of the children, or null when there is nothing. */
    public Object getValue() {
        return Tree.toJava(node);
    }

    /** Numbers convert to Integer, Long or Double; other types must match what was stored. */
    public <T> T getValue(Class<T> type) {
        return Tree.as(node, type);
    }

    public DataSnapshot child(String childPath) {
        List<String> path = Tree.append(Collections.<String>emptyList(), childPath);
        return new DataSnapshot(path.isEmpty() ? key : path.get(path.size() - 1), Tree.get(node, path), null);
    }

    public boolean hasChild(String childPath) {
        return Tree.get(node, Tree.append(Collections.<String>emptyList(), childPath)) != null;
    }

    /** In key order, or by the child value a query was ordered by. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : Tree.children(node, orderBy)) {
            children.add(new DataSnapshot(child.getKey(), child.getValue(), null));
        }
        return children;
    }

    public long getChildrenCount() {
        Map<String, Object> map = Tree.asMap(node);
        return map == null ? 0 : map.size();
    }
}
