// Small working replacement for the Firebase Realtime Database client (see FirebaseDatabase):
// the value at a place when a listener is told.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
