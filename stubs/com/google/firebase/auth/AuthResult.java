// In-memory stand-in for com.google.firebase.auth.AuthResult: the signed-in account.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
