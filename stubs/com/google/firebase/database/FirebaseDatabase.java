// Small working replacement for the Firebase Realtime Database client, which no registry here
// serves: one database for the process, kept in memory as values at slash-separated paths.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> values = new TreeMap<>();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private long pushed;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    String newKey() {
        return String.format("%020d", ++pushed);
    }

    /** The value set at path, a map of child key to value where path has children, else null. */
    Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        SortedMap<String, Object> children = under(path);
        if (children.isEmpty()) {
            return null;
        }
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            String[] keys = e.getKey().substring(path.length() + 1).split("/");
            Map<String, Object> node = tree;
            for (int i = 0; i < keys.length - 1; i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> child = (Map<String, Object>) node.computeIfAbsent(keys[i], k -> new TreeMap<String, Object>());
                node = child;
            }
            node.put(keys[keys.length - 1], e.getValue());
        }
        return tree;
    }

    /** Sets value at path (null removes it), replacing what stood at or under it, then tells the listeners at or above it. */
    void set(String path, Object value) {
        under(path).clear();
        for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1)) {
            values.remove(path.substring(0, i));
        }
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
        for (Map.Entry<ValueEventListener, String> e : new ArrayList<>(listeners.entrySet())) {
            if (path.equals(e.getValue()) || path.startsWith(e.getValue() + "/")) {
                tell(e.getKey(), e.getValue());
            }
        }
    }

    /** What stands under path, that is at the keys from path + "/" up to path + "0" ('0' follows '/'). */
    private SortedMap<String, Object> under(String path) {
        return values.subMap(path + "/", path + "0");
    }

    void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        tell(listener, path);
    }

    private void tell(ValueEventListener listener, String path) {
        listener.onDataChange(new DataSnapshot(get(path)));
    }
}
