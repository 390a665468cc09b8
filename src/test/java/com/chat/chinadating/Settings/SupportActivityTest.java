/*
 * Opens the support screen with a user name extra, ticks the fourth checkbox in
 * binding.secondView, types a message and clicks send. supports() then reads every document in the
 * supports collection. A filled message must be stored with its reason, text, name and the
 * sender's uid, and the screen must close with a toast. A blank message must store nothing and
 * leave the screen open.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testing.AppTest;

public class SupportActivityTest extends AppTest {
    // As the me tab's support row opens the screen (app.profile.tasks.ActionClickListener)
    private SupportActivity open(String message) {
        signUp("ann@example.com", "secret1");
        // The screen gets only the name through the intent; the sender's uid is checked against
        // the activity's own uid field later.
        SupportActivity support = launch(SupportActivity.class, new Intent().putExtra("user_name", "Ann"));
        ((CheckBox) ((LinearLayout) support.binding.secondView).getChildAt(3)).performClick();
        ((EditText) support.binding.messageField).setText(message);
        ((Button) support.binding.button).performClick();
        return support;
    }

    private static List<DocumentSnapshot> supports() {
        // await blocks until the whole collection is fetched, so the caller sees every document
        // stored so far.
        return await(FirebaseFirestore.getInstance().collection("supports").get()).getDocuments();
    }

    @Test
    public void supportRequestIsStored() {
        SupportActivity support = open("The app crashes on start");
        waitFor(support::isFinishing);
        assertEquals("Message sent, we will get back to you soon", ShadowToast.getTextOfLatestToast());
        // Index 0 is the one request this test sent; the checkbox at child 3 is stored as "Bug
        // report".
        DocumentSnapshot request = supports().get(0);
        assertEquals("Bug report", request.getString("support_info"));
        assertEquals("The app crashes on start", request.getString("support_texts"));
        assertEquals("Ann", request.getString("support_name"));
        assertEquals(support.uid, request.getString("support_user"));
    }

    @Test
    public void emptyMessageIsRefused() {
        // A message of two spaces counts as empty.
        SupportActivity support = open("  ");
        idle();
        // The collection is read before the toast, and it must hold no request at all.
        assertTrue(supports().isEmpty());
        assertFalse(support.isFinishing());
        assertEquals("Please write your message", ShadowToast.getTextOfLatestToast());
    }
}
