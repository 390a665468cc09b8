// In-memory stand-in for com.google.firebase.auth.FirebaseAuthWeakPasswordException.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    public FirebaseAuthWeakPasswordException(String code, String message, String reason) {
        // reason is dropped; the real class returns it from getReason().
        super(code, message);
    }
}
