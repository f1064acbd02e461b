package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Part of the stand-in for Firebase Realtime Database: the stored tree and the rules for reading,
 * writing and ordering it.
 *
 * A node with children is a TreeMap (children in key order) that is never changed once stored: a
 * write builds new maps along its path, so a snapshot can keep the tree it was given. Leaves are
 * String, Long (whole numbers), Double and Boolean. A missing node is null, and a map whose last
 * child is removed disappears with it.
 */
final class Tree {

    /** Keys that are 32-bit integers come first, in numeric order; the others follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private Tree() { }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> asMap(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : null;
    }

    /** "a/b/c" appended to a path; empty segments are skipped. */
    static List<String> append(List<String> path, String childPath) {
        List<String> result = new ArrayList<>(path);
        for (String segment : childPath.split("/")) {
            // Segments are not checked here; Firebase rejects keys holding '.', '#', '$', '[' or
            // ']'.
            if (!segment.isEmpty()) result.add(segment);
        }
        return Collections.unmodifiableList(result);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            TreeMap<String, Object> map = asMap(node);
            if (map == null) return null;
            node = map.get(key);
        }
        return node;
    }

    /** Returns the tree with value (already in stored form, null = remove) put at path[from..]. */
    static Object set(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> old = asMap(node);
        if (old == null && value == null) return node; // nothing to remove below a leaf or a missing node
        TreeMap<String, Object> map = old == null ? new TreeMap<>(KEY_ORDER) : new TreeMap<>((SortedMap<String, Object>) old);
        String key = path.get(from);
        Object child = set(map.get(key), path, from + 1, value);
        if (child == null) map.remove(key); else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** A value given to setValue in stored form: numbers become Long (whole) or Double, maps become nodes. */
    static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = fromJava(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Firebase also writes Lists and objects with getters or public fields; this stub throws.
        throw new IllegalArgumentException("The stand-in database stores strings, numbers, booleans and maps, not "
                + value.getClass().getName());
    }

    /** A stored node as the caller sees it: a node with children becomes a HashMap<String, Object>. */
    static Object toJava(Object node) {
        TreeMap<String, Object> map = asMap(node);
        if (map == null) return node;
        // Always a HashMap; Firebase returns a List for a node whose keys are array indices such
        // as 0, 1, 2.
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), toJava(entry.getValue()));
        }
        return copy;
    }

    /** getValue(Class): numbers convert between Integer, Long and Double; anything else must already be of the type. */
    static <T> T as(Object node, Class<T> type) {
        if (node == null) return null;
        Object value = toJava(node);
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class) value = number.intValue();
            else if (type == Long.class) value = number.longValue();
            else if (type == Double.class) value = number.doubleValue();
        }
        if (!type.isInstance(value)) {
            // Firebase would map a node onto a plain Java class and fail with DatabaseException;
            // this stub only throws ClassCastException.
            throw new ClassCastException("Cannot read " + value.getClass().getSimpleName() + " as " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /**
     * The children of a node, by key or, with orderBy, by the value of that child of each: missing
     * values first, then false, true, numbers, strings and nodes; equal values by key.
     */
    static List<Map.Entry<String, Object>> children(Object node, String orderBy) {
        TreeMap<String, Object> map = asMap(node);
        List<Map.Entry<String, Object>> list = map == null ? new ArrayList<>() : new ArrayList<>(map.entrySet());
        if (orderBy != null) {
            final List<String> byPath = append(Collections.emptyList(), orderBy);
            list.sort((a, b) -> {
                int result = compareValues(get(a.getValue(), byPath), get(b.getValue(), byPath));
                return result != 0 ? result : KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        return list;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    private static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
