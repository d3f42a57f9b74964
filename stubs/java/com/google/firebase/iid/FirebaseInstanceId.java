/*
 * Stand-in for Firebase's FirebaseInstanceId: holds the device's push token. There is no FCM
 * server here, so the token is null until a test sets one with setToken.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }

    /** Plays FCM issuing a new token; set by tests (Google's class has no such call). */
    public void setToken(String token) {
        mToken = token;
    }
}
