// Stands in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id, not served): the
// token is made here once per process and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Never null here; the Firebase method gives null until a token has been made.
     */
    public String getToken() {
        return mToken;
    }
}
