/*
 * reset walks from the login screen through the forgot-password link to the reset screen, types an
 * address and clicks the reset button. mailsSent reads back which addresses a reset mail went to.
 * A known address must close the screen with a toast and exactly one mail. An empty address must
 * toast a prompt and send no mail.
 */
package com.chat.chinadating.Start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testing.AppTest;

public class ResetActivityTest extends AppTest {
    /** Login -> "Forgot password?" -> ResetActivity, the e-mail typed, the reset button clicked. */
    static ResetActivity reset(String email) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.start_here).performClick();
        // The reset screen is launched from the intent the start_here click started.
        ResetActivity reset = launch(ResetActivity.class, started(login));
        ((EditText) reset.findViewById(R.id.input_email)).setText(email);
        reset.findViewById(R.id.btnResetPassword).performClick();
        return reset;
    }

    @SuppressWarnings("unchecked")
    static List<String> mailsSent() throws Exception {
        // Reads the private passwordResetEmails field of FirebaseAuth by reflection. Field.get
        // returns the list object itself, so it reflects every reset request made so far in the
        // test.
        java.lang.reflect.Field field = FirebaseAuth.class.getDeclaredField("passwordResetEmails");
        field.setAccessible(true);
        return (List<String>) field.get(FirebaseAuth.getInstance());
    }

    @Test
    public void resetMailIsSent() throws Exception {
        signUp("ann@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        ResetActivity reset = reset("ann@example.com");
        waitFor(reset::isFinishing);
        // Exactly one mail, to the address typed, after the screen has finished.
        assertEquals(List.of("ann@example.com"), mailsSent());
        assertEquals("Password reset link sent to your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyEmailIsRejected() throws Exception {
        reset("");
        idle();
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
        // An empty list shows that the empty input stopped the reset before any mail was
        // requested.
        assertEquals(List.of(), mailsSent());
    }
}
