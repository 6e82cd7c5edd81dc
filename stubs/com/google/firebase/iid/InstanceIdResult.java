// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), a client of Google's servers that can't be reached here: an instance id and its token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
