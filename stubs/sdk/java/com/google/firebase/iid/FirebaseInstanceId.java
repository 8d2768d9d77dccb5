// Stand-in for Firebase's FirebaseInstanceId: no Firebase servers here; the token is made (a random UUID) the
// first time it is asked for and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here, while the SDK gives null until one is fetched.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
