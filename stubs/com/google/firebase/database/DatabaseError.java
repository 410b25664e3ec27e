// Small working replacement for the Firebase Realtime Database client (see FirebaseDatabase):
// a read that failed; the replacement, held in memory, has none to report.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
