package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.FirebaseDatabase: the game's server as one in-memory
 * tree inside this process, shared by every reference (so two players in one process meet in it).
 *
 * Listeners are called on the main thread: each call is posted to the main Looper after the write
 * that caused it, and is dropped if the listener was removed before it runs. Tests start clean with
 * getInstance().getReference().removeValue().
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    /** onDisconnect writes by path ("a/b"), null meaning removal; nothing disconnects in one process, so they are only kept. */
    private final Map<String, Object> disconnectWrites = new HashMap<>();
    private long lastPushTime;
    private int pushCount;

    private FirebaseDatabase() { }

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here; Firebase's getInstance throws until the default app is
        // initialized.
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** A listener added at a path (of a query, when orderBy is set). */
    static final class Registration {
        final List<String> path;
        final String orderBy;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;

        Registration(List<String> path, String orderBy, ValueEventListener valueListener,
                     ChildEventListener childListener, boolean once) {
            this.path = path;
            this.orderBy = orderBy;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    static String keyOf(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    synchronized Object read(List<String> path) {
        return Tree.get(root, path);
    }

    void write(List<String> path, Object value) {
        Object stored = Tree.fromJava(value);
        Object before, after;
        List<Registration> listeners;
        synchronized (this) {
            before = root;
            root = Tree.set(root, path, 0, stored);
            after = root;
            listeners = new ArrayList<>(registrations);
        }
        for (Registration registration : listeners) {
            if (registration.once) continue;
            Object old = Tree.get(before, registration.path);
            Object now = Tree.get(after, registration.path);
            if (old == null ? now == null : old.equals(now)) continue;
            if (registration.valueListener != null) postValue(registration, now);
            else postChildEvents(registration, old, now);
        }
    }

    /** A value listener hears the current data first; a child listener hears each existing child as added. */
    void addListener(Registration registration) {
        Object current;
        synchronized (this) {
            registrations.add(registration);
            current = Tree.get(root, registration.path);
        }
        if (registration.valueListener != null) postValue(registration, current);
        else postChildEvents(registration, null, current);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            Registration registration = iterator.next();
            if (registration.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                iterator.remove();
            }
        }
    }

    private synchronized boolean isActive(Registration registration, boolean removeIt) {
        return removeIt ? registrations.remove(registration) : registrations.contains(registration);
    }

    private void postValue(final Registration registration, final Object data) {
        post(() -> {
            if (!isActive(registration, registration.once)) return;
            registration.valueListener.onDataChange(
                    new DataSnapshot(keyOf(registration.path), data, registration.orderBy));
        });
    }

    /**
     * onChildMoved is never called, unlike Firebase, which reports a child whose sort position
     * changes.
     */
    private void postChildEvents(final Registration registration, Object old, Object now) {
        final ChildEventListener listener = registration.childListener;
        Map<String, Object> oldChildren = Tree.asMap(old);
        Map<String, Object> newChildren = Tree.asMap(now);
        for (Map.Entry<String, Object> child : Tree.children(old, null)) {
            if (newChildren == null || !newChildren.containsKey(child.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
                post(() -> {
                    if (isActive(registration, false)) listener.onChildRemoved(snapshot);
                });
            }
        }
        String previousKey = null;
        for (Map.Entry<String, Object> child : Tree.children(now, registration.orderBy)) {
            final Object before = oldChildren == null ? null : oldChildren.get(child.getKey());
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
            final String previous = previousKey;
            if (before == null) {
                post(() -> {
                    if (isActive(registration, false)) listener.onChildAdded(snapshot, previous);
                });
            } else if (!before.equals(child.getValue())) {
                post(() -> {
                    if (isActive(registration, false)) listener.onChildChanged(snapshot, previous);
                });
            }
            previousKey = child.getKey();
        }
    }

    /**
     * The handler runs (posted, on the main thread) on the current data; a success is written, an
     * abort is not, and onComplete then gets the outcome and the data now at the path.
     */
    void runTransaction(final List<String> path, final Transaction.Handler handler) {
        post(() -> {
            MutableData data = new MutableData(read(path));
            Transaction.Result result;
            DatabaseError error = null;
            try {
                // Runs the handler once, on the stored data; Firebase may call doTransaction
                // several times, retrying after conflicting writes.
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                result = Transaction.abort();
                error = new DatabaseError(e.toString());
            }
            boolean committed = result != null && result.success;
            if (committed) write(path, result.data.value());
            handler.onComplete(error, committed, new DataSnapshot(keyOf(path), read(path), null));
        });
    }

    synchronized void keepDisconnectWrite(List<String> path, Object value) {
        disconnectWrites.put(String.join("/", path), Tree.fromJava(value));
    }

    /** Cancels the onDisconnect writes at path and below it. */
    synchronized void cancelDisconnectWrites(List<String> path) {
        String prefix = String.join("/", path);
        disconnectWrites.keySet().removeIf(key -> prefix.isEmpty() || key.equals(prefix) || key.startsWith(prefix + "/"));
    }

    /** New keys sort in the order they were made: "-" + 13-digit time in ms + a 5-digit count within that ms. */
    synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCount = 0;
        } else if (++pushCount > 99999) {
            lastPushTime++;
            pushCount = 0;
        }
        // Gives 19 characters, all digits after the dash; Firebase's push keys are 20 characters
        // from a 64-character alphabet with a random tail.
        return String.format(Locale.ROOT, "-%013d%05d", lastPushTime, pushCount);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
