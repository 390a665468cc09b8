// In-memory stand-in for com.google.firebase.auth.UserInfo: one provider's view of an account.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
