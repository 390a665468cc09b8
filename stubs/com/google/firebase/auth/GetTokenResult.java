// In-memory stand-in for com.google.firebase.auth.GetTokenResult: an opaque stand-in token.
package com.google.firebase.auth;

public interface GetTokenResult {
    String getToken();
}
