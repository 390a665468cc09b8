/*
 * Tests SubmitActivity from MainActivity's add-post button through to the posts feed. The flow
 * fills the text, takes a photo via the second item of the image dialog, answers the started
 * camera intent with a bitmap and shares. It then checks the single stored post and hands the
 * result back to MainActivity so the feed shows it. A second test shares with neither text nor
 * photo and expects a toast, no finish and no stored post.
 */
package com.chat.chinadating.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.AppTest;

/** Posts tab FAB (PostsClickHandler 0, submitLauncher; plain Intent) -> SubmitActivity; its result refreshes the feed. */
public class SubmitActivityTest extends AppTest {
    @Test
    public void postWithPhotoIsStoredAndShownInFeed() {
        String me = signUp("mei@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_name", "Mei");
        user.put("user_thumb", "thumb");
        put("users/" + me, user);
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.add_post_fab).performClick();
        // The intent MainActivity started is kept so SubmitActivity's result can be routed back to
        // it at the end.
        Intent toSubmit = started(main);
        SubmitActivity submit = launch(SubmitActivity.class, new Intent(toSubmit));

        ((EditText) submit.findViewById(R.id.post_input)).setText("My first post");
        submit.findViewById(R.id.post_image).performClick();
        // Item 1 of the image dialog is the choice that starts the intent answered below as the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = started(submit);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The photo comes back as a Bitmap under the "data" extra of the result intent.
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(submit).clickMenuItem(R.id.share_post);
        waitFor(submit::isFinishing);

        List<DocumentSnapshot> posts = await(FirebaseFirestore.getInstance().collection("posts").get()).getDocuments();
        assertEquals(1, posts.size());
        DocumentSnapshot post = posts.get(0);
        assertEquals("My first post", post.getString("post_texts"));
        assertEquals("Mei", post.getString("post_uname"));
        assertEquals(me, post.getString("post_user"));
        // post_image is expected to be a URI whose path names a non-empty file.
        assertTrue(new File(Uri.parse(post.getString("post_image")).getPath()).length() > 0);

        // MainActivity gets SubmitActivity's result code with no data intent; the feed must then
        // contain the new post's text.
        shadowOf(main).receiveResult(toSubmit, shadowOf(submit).getResultCode(), null);
        waitFor(() -> texts(main.findViewById(R.id.posts)).contains("My first post"));
    }

    @Test
    public void emptyPostIsRefused() {
        signUp("mei@example.com", "secret1");
        // Launched with no text and no photo, the two things the refusal toast asks for.
        SubmitActivity submit = launch(SubmitActivity.class, new Intent());
        shadowOf(submit).clickMenuItem(R.id.share_post);
        idle();
        assertEquals("Write something or add a photo", ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isFinishing());
        assertTrue(await(FirebaseFirestore.getInstance().collection("posts").get()).isEmpty());
    }
}
