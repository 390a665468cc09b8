/*
 * Lets the signed-in user reply to one post by adding a comment document under that post. onCreate
 * binds and checks the layout, colours the status bar and reads the current user's id. It also
 * sets up the toolbar and starts an asynchronous read of the user's profile document. onStart then
 * takes the post id from the launching intent and closes the screen if the id is absent. The
 * menu's reply item checks userId, postUid and the trimmed text, then commits the comment in a
 * write batch. The outcome goes to the reply listeners with mode 0, and onDestroy drops every
 * view, listener and Firebase reference.
 */
package com.chat.chinadating.Posts;

import app.chat.handlers.CallbackOwner;
import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityReplyBinding;
import androidx.core.view.WindowInsetsControllerCompat;
import app.chat.handlers.ActivityTracker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chat.chinadating.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;



import app.posts.PostsClickHandler;
import app.posts.ReplySuccessListener;
import app.posts.ReplyFailureListener;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.FirebaseUser;

/**
 * The public fields are shared with the listener classes built here, each of which receives this
 * activity.
 */
public final class ReplyActivity extends AppCompatActivity {

    /**
     * Null until onCreate has checked every view, and set back to null in onDestroy.
     */
    public ActivityReplyBinding binding;
    public FirebaseFirestore firestore;
    public CollectionReference postsCollection;
    // Read (and unused) by its listeners in app.posts
    public static final int DEFAULT_STATE = 0;
    /**
     * userId is set only when a user is signed in, and postUid is set in onStart. userThumb and
     * userName stay null until something fills them, and a null in either is stored as "" in the
     * comment.
     */
    public String userId, postUid, userThumb, userName;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated with no parent, and setContentView attaches its root once every
        // required child is found.
        final View view = this.getLayoutInflater().inflate(2131493046, null, false);
        // Each required view is looked up in turn; missingId names the first one not found.
        int missingId = 2131296398;
        if ((AppBarLayout) ViewBindings.findChildViewById(view, 2131296398) != null) {
            missingId = 2131296615;
            final TextInputEditText replyInput = (TextInputEditText) ViewBindings.findChildViewById(view, 2131296615);
            if (replyInput != null) {
                missingId = 2131296887;
                final FrameLayout progressLayout = (FrameLayout) ViewBindings.findChildViewById(view, 2131296887);
                if (progressLayout != null) {
                    missingId = 2131297066;
                    if ((ProgressBar) ViewBindings.findChildViewById(view, 2131297066) != null) {
                        missingId = 2131297453;
                        if ((TextView) ViewBindings.findChildViewById(view, 2131297453) != null) {
                            missingId = 2131297533;
                            final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297533);
                            if (toolbar != null) {
                                final CoordinatorLayout root = (CoordinatorLayout) view;
                                // Only the root, the input, the progress overlay and the toolbar
                                // are kept. The app bar, the progress bar and the text view are
                                // only checked for presence.
                                this.binding = new ActivityReplyBinding(root, replyInput, progressLayout, toolbar, 4);
                                this.setContentView(root);
                                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                final Window window = this.getWindow();
                                final View decorView = this.getWindow().getDecorView();
                                /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                final AccountBinding decorWrapper = new AccountBinding(decorView);
                                */
                                final int sdkInt = Build.VERSION.SDK_INT;
                                final WindowInsetsControllerCompat insetsController;
                                // Every branch builds the same WindowInsetsControllerCompat from
                                // the window and its decor view. The compat class picks the
                                // platform mechanism for the running API level itself.
                                if (sdkInt >= 30) {
                                    final WindowInsetsController platformController = window.getInsetsController();
                                    final WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, decorView);
                                    insetsController = api30Controller;
                                    /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                    api30Controller.window = window;
                                    */
                                } else {
                                    insetsController = sdkInt >= 26 ? new WindowInsetsControllerCompat(window, decorView)
                                            : sdkInt >= 23 ? new WindowInsetsControllerCompat(window, decorView) : new WindowInsetsControllerCompat(window, decorView);
                                }
                                // Dark status bar icons on the white status bar.
                                insetsController.setAppearanceLightStatusBars(true);
                                // getCurrentUser returns null when no one is signed in. userId
                                // then stays null, which skips the profile read below and makes
                                // the reply action close the screen.
                                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                this.firestore = FirebaseFirestore.getInstance();
                                if (firebaseUser != null) {
                                    this.userId = firebaseUser.getUid();
                                }
                                this.postsCollection = this.firestore.collection("posts");
                                this.setSupportActionBar((Toolbar) this.binding.toolbar);
                                final ActionBar actionBar = this.getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setTitle(this.getString(R.string.post_replies));
                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                }
                                ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(new PostsClickHandler(this, 2));
                                // Reads users/{userId}, and both the success and failure handlers
                                // get this activity with mode 1. The read is asynchronous, so a
                                // reply sent before anything fills userThumb and userName stores
                                // "" for them.
                                if (this.userId != null) {
                                    this.firestore.collection("users").document(this.userId).get().addOnSuccessListener(new ReplySuccessListener(this, 1)).addOnFailureListener(new ReplyFailureListener(this, 1));
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. missingId holds the id of that first
        // missing view, and getResourceName turns it into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // This runs on every start, after onCreate has already begun the profile read. If the
        // intent has no "post_uid" string extra, postUid is null and the screen finishes.
        this.postUid = this.getIntent().getStringExtra("post_uid");
        if (this.postUid == null) {
            this.finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears the shared foreground flag on pause, and onResume sets it again, so the flag
        // follows whichever screen is in front.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // The submit_reply menu supplies the item with id reply that onOptionsItemSelected
        // handles.
        this.getMenuInflater().inflate(R.menu.submit_reply, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.reply) {
            // With no signed-in user, no post id, or a screen already finishing, the screen closes
            // instead of writing anything.
            if (this.userId == null || this.postUid == null || this.isFinishing()) {
                this.finish();
                return true;
            }
            final String replyText;
            // getText can be null, which is treated as empty. Trimming makes whitespace-only input
            // empty too: "  hi  " becomes "hi", while "   " becomes "" and nothing is written.
            final CharSequence inputText = ((TextInputEditText) this.binding.input).getText();
            if (inputText != null) {
                replyText = inputText.toString().trim();
            } else {
                replyText = "";
            }
            if (!TextUtils.isEmpty(replyText)) {
                ((FrameLayout) this.binding.progressLayout).setVisibility(View.VISIBLE);
                // document() with no argument makes a reference with a new automatic id, so each
                // reply becomes a new document in posts/{postUid}/comments.
                final DocumentReference commentRef = postsCollection.document(this.postUid).collection("comments").document();
                final WriteBatch batch = firestore.batch();
                // There are six entries, so a capacity of 7 avoids a resize.
                final Map<String, Object> comment = new HashMap<>(7);
                comment.put("comment_user", this.userId);
                // The placeholder is replaced by the server's time when the batch commits.
                comment.put("comment_date", FieldValue.serverTimestamp());
                comment.put("comment_texts", replyText);
                comment.put("comment_post", this.postUid);
                comment.put("comment_uthumb", this.userThumb != null ? this.userThumb : "");
                comment.put("user_name", this.userName != null ? this.userName : "");
                batch.set(commentRef, comment);
                // The batch holds this single set, and mode 0 on both listeners marks the reply
                // write, as opposed to the profile read.
                batch.commit().addOnSuccessListener(new ReplySuccessListener(this, 0)).addOnFailureListener(new ReplyFailureListener(this, 0));
            }
            // The reply item is reported as handled even when the text was empty and nothing was
            // sent.
            return true;
        }
        // Any other item, such as the home button, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // The guard lets onDestroy run safely when binding was never set or is already cleared.
        if (this.binding != null) {
            ((TextInputEditText) this.binding.input).setText(null);
            ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(null);
            this.binding = null;
        }
        this.postsCollection = null;
        this.firestore = null;
        this.userId = null;
        this.postUid = null;
        this.userThumb = null;
        this.userName = null;
        // The superclass runs last, after every field this class set has been released.
        super.onDestroy();
    }
}
