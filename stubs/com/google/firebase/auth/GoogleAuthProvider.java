// In-memory stand-in for com.google.firebase.auth.GoogleAuthProvider.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is dropped; the real credential keeps it.
        return new GoogleAuthCredential(idToken);
    }
}
