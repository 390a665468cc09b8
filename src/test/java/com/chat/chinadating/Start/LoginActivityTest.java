/*
 * logIn walks from the start screen to the login screen by the intent that the create button
 * starts, then fills e-mail and password and clicks sign-in. Correct credentials must finish the
 * login screen, start MainActivity and sign in the uid that sign-up created. An empty password
 * must give a prompt toast and a wrong one the auth error toast, with nothing started and no user
 * signed in.
 */
package com.chat.chinadating.Start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

public class LoginActivityTest extends AppTest {
    /** Start -> "Log in or create an account" -> LoginActivity, the e-mail and password typed, "Log in" clicked. */
    static LoginActivity logIn(String email, String password) {
        StartActivity start = launch(StartActivity.class, new Intent());
        // The login screen is launched from the intent this click starts, so the test follows the
        // screen's own navigation.
        start.findViewById(R.id.btnCreate).performClick();
        LoginActivity login = launch(LoginActivity.class, started(start));
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return login;
    }

    @Test
    public void signInOpensMain() {
        String uid = signUp("ann@example.com", "secret1");
        // The account is signed out right after sign-up, so only the login can produce the current
        // user checked below.
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = logIn("ann@example.com", "secret1");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsShown() {
        signUp("ann@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        logIn("ann@example.com", "");
        // The empty-field toast is read with no wait, before any sign-in is attempted.
        assertEquals("Please enter your e-mail and password", ShadowToast.getTextOfLatestToast());
        LoginActivity login = logIn("ann@example.com", "wrong-pw");
        // Only the start of the auth error message is matched.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("The password is invalid"));
        // No intent was started from this second login screen, and no user is signed in.
        assertEquals(null, started(login));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }
}
