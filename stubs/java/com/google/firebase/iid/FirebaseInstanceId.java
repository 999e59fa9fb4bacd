package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the push service's instance id, which can't be had here: it hands out one random
 * token per process, as the service would hand out one per install.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }
}
