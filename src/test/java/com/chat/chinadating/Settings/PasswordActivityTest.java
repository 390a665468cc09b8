/*
 * Signs up an account and stores its user document with the e-mail and password. It then opens the
 * password screen with the same two values as extras, fills the current, new and repeat fields and
 * clicks save. One test checks that a correct current password updates the stored password, lets
 * the new one sign in and starts AccountSettings. The other checks that a wrong current password
 * shows an error toast and leaves the stored value alone.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class PasswordActivityTest extends AppTest {
    // As AccountSettings' password row opens the screen (SettingsClickListener 4)
    private PasswordActivity open(String current, String next) {
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_email", "ann@example.com");
        user.put("user_epass", "secret1");
        put("users/" + uid, user);
        // The extras carry the same e-mail and password the account was created with.
        PasswordActivity password = launch(PasswordActivity.class,
                new Intent().putExtra("user_email", "ann@example.com").putExtra("user_epass", "secret1"));
        ((TextView) password.binding.currentPasswordInput).setText(current);
        ((TextView) password.binding.newPasswordInput).setText(next);
        ((TextView) password.binding.repeatPasswordInput).setText(next);
        ((Button) password.binding.saveButton).performClick();
        return password;
    }

    @Test
    public void changesThePassword() {
        PasswordActivity password = open("secret1", "newpass9");
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // password.userUid is the uid under which open() stored the document, so this reads the
        // updated record.
        assertEquals("newpass9", get("users/" + password.userUid).get("user_epass"));
        FirebaseAuth.getInstance().signOut();
        // Signing out and back in with the new password shows that the auth account changed too,
        // not only the stored field.
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "newpass9"));
        assertEquals(AccountSettings.class.getName(), started(password).getComponent().getClassName());
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        PasswordActivity password = open("wrong12", "newpass9");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The current password is incorrect", ShadowToast.getTextOfLatestToast());
        // A refused change writes nothing: the stored password is still the one open() seeded.
        assertEquals("secret1", get("users/" + password.userUid).get("user_epass"));
    }
}
