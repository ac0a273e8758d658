/* Stand-in for the Firebase Realtime Database: a path into the in-process tree. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, path + "/" + childPath);
    }

    private List<String> parts() {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    /** Replaces the whole node; a null value removes it. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        // Writes apply at once and return nothing, while the real setValue returns a Task and
        // completes asynchronously.
        synchronized (database) {
            List<String> parts = parts();
            if (parts.isEmpty()) {
                database.root.clear();
                if (value instanceof Map) database.root.putAll((Map<String, Object>) value);
                return;
            }
            Map<String, Object> node = database.root;
            for (String part : parts.subList(0, parts.size() - 1)) {
                Object next = node.get(part);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(part, next);
                }
                node = (Map<String, Object>) next;
            }
            String last = parts.get(parts.size() - 1);
            if (value == null) node.remove(last);
            else node.put(last, value instanceof List ? new ArrayList<>((List<?>) value) : value);
        }
    }

    /** Delivers the node once, on the main thread, as the real database does. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (database) {
            snapshot = new DataSnapshot(database.root).child(path);
        }
        // onCancelled is never called here, unlike the real database, which calls it when a read
        // fails or is denied.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
