// Stands in for com.google.firebase.messaging.RemoteMessage (Firebase messaging, not served): a push
// message, made here from its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
