// In-memory stand-in for com.google.firebase.auth.FirebaseUser: an account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FirebaseUser implements UserInfo {
    /** The service asks for a new sign-in before sensitive changes when the last one is older than this. */
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    final Set<String> providers = new LinkedHashSet<>();
    String password;
    long signedInAt;
    private boolean deleted;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName, Uri photoUrl) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> result = new ArrayList<>();
        result.add(this);
        for (String provider : providers) result.add(new ProviderUserInfo(provider));
        return result;
    }

    public Task<Void> reload() {
        return FirebaseAuth.call(() -> {
            // Only checks that the account still exists. The real reload fetches the profile from
            // the server and updates this object.
            checkExists();
            return null;
        });
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.call(() -> {
            checkExists();
            // This is not a signed JWT as the real service returns. forceRefresh is ignored, and
            // the token carries only the uid and the current time.
            String token = "stand-in." + uid + "." + System.currentTimeMillis();
            return () -> token;
        });
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.call(() -> {
            checkExists();
            String other;
            if (credential instanceof EmailAuthCredential) {
                EmailAuthCredential c = (EmailAuthCredential) credential;
                other = auth.verify(c.email, c.password).email;
            } else {
                other = FirebaseAuth.googleClaims((GoogleAuthCredential) credential).optString("email", null);
            }
            if (other == null || email == null || !other.toLowerCase(Locale.US).equals(email.toLowerCase(Locale.US))) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            signedInAt = System.currentTimeMillis();
            return null;
        });
    }

    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.call(() -> {
            checkRecentLogin();
            FirebaseAuth.checkPassword(password);
            this.password = password;
            providers.add(EmailAuthProvider.PROVIDER_ID);
            return null;
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.call(() -> {
            checkRecentLogin();
            deleted = true;
            auth.removed(this);
            return null;
        });
    }

    private void checkExists() throws FirebaseAuthException {
        if (deleted) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
    }

    private void checkRecentLogin() throws FirebaseAuthException {
        checkExists();
        if (System.currentTimeMillis() - signedInAt > RECENT_LOGIN_MILLIS) {
            throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
        }
    }

    /** One entry of getProviderData(): a provider the account signs in with. */
    private static final class ProviderUserInfo implements UserInfo {
        private final String providerId;

        ProviderUserInfo(String providerId) {
            this.providerId = providerId;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }
    }
}
