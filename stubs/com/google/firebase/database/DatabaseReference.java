// Small working replacement for the Firebase Realtime Database client (see FirebaseDatabase):
// a place in the database.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** A child under a new unique key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        return new DatabaseReference(database, path + "/" + database.newKey());
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    /** Answers the listener at once with the current value, and again on each change at or under this place. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }
}
