// Stand-in for Firebase Messaging (com.google.firebase:firebase-messaging), a client of Google's servers that can't be reached here: a push message, i.e. its data key/value pairs.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    /**
     * Every string extra of the bundle is a data pair.
     */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                mData.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
