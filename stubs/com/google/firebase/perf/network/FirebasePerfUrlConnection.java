// Stand-in for Firebase Performance (com.google.firebase:firebase-perf), a client of Google's servers that can't be reached here: connections are used as they are, not measured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
