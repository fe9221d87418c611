// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), because the served Firebase
// libraries need AndroidX, which clashes with the support library the app uses. No push server is
// reached: the token is a random id made once per process, which the app sends at sign-in.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
