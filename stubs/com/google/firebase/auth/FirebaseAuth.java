// In-memory stand-in for com.google.firebase.auth.FirebaseAuth: accounts held in memory, nothing sent.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "auth-stand-in");
        t.setDaemon(true);
        return t;
    });

    /** Accounts by lower-case e-mail. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** E-mail addresses a password-reset mail was "sent" to, in order. */
    final List<String> passwordResetEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return call(() -> {
            checkEmail(email);
            if (accounts.containsKey(email.toLowerCase(Locale.US))) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            checkPassword(password);
            FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, null, null);
            user.password = password;
            user.providers.add(EmailAuthProvider.PROVIDER_ID);
            accounts.put(email.toLowerCase(Locale.US), user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return call(() -> signIn(verify(email, password)));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return call(() -> {
            if (credential instanceof EmailAuthCredential) {
                EmailAuthCredential c = (EmailAuthCredential) credential;
                return signIn(verify(c.email, c.password));
            }
            // Any credential other than an e-mail one is cast to GoogleAuthCredential, so other
            // providers' credentials fail the task with a ClassCastException, where the real class
            // accepts them.
            JSONObject claims = googleClaims((GoogleAuthCredential) credential);
            String email = claims.optString("email", null);
            FirebaseUser user = email == null ? null : accounts.get(email.toLowerCase(Locale.US));
            if (user == null) {
                String picture = claims.optString("picture", null);
                user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28), email,
                        claims.optString("name", null), picture == null ? null : Uri.parse(picture));
                if (email != null) accounts.put(email.toLowerCase(Locale.US), user);
            }
            user.providers.add(GoogleAuthProvider.PROVIDER_ID);
            return signIn(user);
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        return call(() -> {
            checkEmail(email);
            if (!accounts.containsKey(email.toLowerCase(Locale.US))) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            passwordResetEmails.add(email);
            return null;
        });
    }

    public synchronized void signOut() {
        // Only clears the user. The real class also notifies its auth-state and ID-token
        // listeners, and this stub keeps no listeners.
        currentUser = null;
    }

    synchronized AuthResult signIn(FirebaseUser user) {
        user.signedInAt = System.currentTimeMillis();
        currentUser = user;
        return () -> user;
    }

    synchronized void removed(FirebaseUser user) {
        accounts.values().remove(user);
        if (currentUser == user) currentUser = null;
    }

    /** The account of the e-mail, if the password is its password; else fails as the service does. */
    synchronized FirebaseUser verify(String email, String password) throws FirebaseAuthException {
        checkEmail(email);
        FirebaseUser user = accounts.get(email.toLowerCase(Locale.US));
        if (user == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return user;
    }

    /** The claims of a Google ID token (a JWT): its middle part. */
    static JSONObject googleClaims(GoogleAuthCredential credential) throws FirebaseAuthException {
        try {
            String[] parts = credential.idToken.split("\\.");
            // The payload is read without checking the token's signature or expiry, where the real
            // service validates the token.
            return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired.");
        }
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]", "Password should be at least 6 characters");
        }
    }

    private static void checkEmail(String email) throws FirebaseAuthException {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    private static void checkNotEmpty(String s) {
        if (s == null || s.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
    }

    static <T> Task<T> call(Callable<T> callable) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // Every call runs on the one daemon thread and under the instance lock, so tasks finish in
        // call order with no network wait.
        EXECUTOR.execute(() -> {
            try {
                T result;
                synchronized (getInstance()) {
                    result = callable.call();
                }
                source.setResult(result);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
