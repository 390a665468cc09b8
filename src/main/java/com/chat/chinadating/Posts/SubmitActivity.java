/*
 * Lets the signed-in user write a new post with text, an optional image, or both. onCreate binds
 * and checks the layout and closes the screen when no one is signed in. Otherwise it sets up
 * Firestore and the Storage root, wires the toolbar, image and text listeners, and asks for the
 * user's profile. The share menu item validates the trimmed text. If selectedImage holds a live
 * bitmap, it is uploaded as a JPEG and the chained upload result goes to SuccessDispatcher with
 * the text. Otherwise savePost runs directly with "image" as the image value. savePost writes one
 * document to "posts" whose post_uid field holds the document's own id.
 */
package com.chat.chinadating.Posts;

import app.chat.handlers.InputWatcher;
import app.chat.handlers.AccountBinding;
import androidx.core.view.WindowInsetsControllerCompat;
import app.chat.handlers.ActivityTracker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.chat.chinadating.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;



import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.listeners.SuccessDispatcher;
import listeners.SubmitSuccessListener;
import listeners.SubmitFailureListener;
import listeners.SubmitClickListener;
import listeners.ImageResultListener;
import app.screens.GenericCallbackAdapter;

import bindings.ActivityBinding;
import com.google.firebase.auth.FirebaseUser;

public final class SubmitActivity extends AppCompatActivity {

    /**
     * Null until every view lookup succeeds in onCreate, and null again after onDestroy. savePost
     * checks it to tell whether the screen is gone.
     */
    public ActivityBinding binding;
    public FirebaseFirestore firestore;
    /**
     * The root reference of the default Storage bucket. Upload paths are resolved under it with
     * child().
     */
    public StorageReference storage;
    public String userId, userName, userThumb;
    /**
     * When non-null and not recycled at share time, this bitmap is compressed and uploaded.
     * Otherwise the post is saved without a file.
     */
    public Bitmap selectedImage;
    /**
     * Kept in a field so that onDestroy can remove this exact watcher from the input.
     */
    public InputWatcher textWatcher;

    /**
     * Registered in a field initializer, which runs during construction before the activity
     * starts, as the Activity Result API requires. Results go to ImageResultListener with mode 0,
     * and takePhotoLauncher uses mode 1.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ImageResultListener(this, 0));

    public final ActivityResultLauncher<Intent> takePhotoLauncher =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ImageResultListener(this, 1));

    /**
     * Returns without writing if the screen was destroyed or is finishing, which matters because
     * it can run after an asynchronous upload. Otherwise it commits a one-document batch.
     */
    public final void savePost(final String postText, final String fileName) {
        if (this.binding == null || this.isFinishing()) {
            return;
        }
        // document() reserves a new automatic id on the device, so getId() below is known before
        // the write. The post can therefore store its own id under post_uid.
        final DocumentReference postRef = this.firestore.collection("posts").document();
        final WriteBatch batch = this.firestore.batch();
        // There are seven entries, so a capacity of 10 avoids a resize.
        final Map<String, Object> post = new HashMap<>(10);
        post.put("post_user", this.userId);
        // The placeholder is replaced by the server's time when the batch commits.
        post.put("post_date", FieldValue.serverTimestamp());
        post.put("post_texts", postText);
        // fileName is whatever the caller passes. From the share path with no usable image it is
        // the literal "image".
        post.put("post_image", fileName);
        // A missing name or thumbnail is stored as "" rather than null.
        post.put("post_uname", this.userName != null ? this.userName : "");
        post.put("post_uthumb", this.userThumb != null ? this.userThumb : "");
        post.put("post_uid", postRef.getId());
        batch.set(postRef, post);
        // Mode 1 on both listeners marks the post write, while mode 0 of the failure listener is
        // used for the upload.
        batch.commit().addOnSuccessListener(new SubmitSuccessListener(this, 1)).addOnFailureListener(new SubmitFailureListener(this, 1));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater layoutInflater = this.getLayoutInflater();
        final View view = layoutInflater.inflate(2131493045, null, false);
        // Each required view is looked up in turn; missingId names the first one not found.
        int missingId = 2131296398;
        if ((AppBarLayout) ViewBindings.findChildViewById(view, 2131296398) != null) {
            missingId = 2131296614;
            final TextInputEditText postInput = (TextInputEditText) ViewBindings.findChildViewById(view, 2131296614);
            if (postInput != null) {
                missingId = 2131296708;
                final ImageView postImage = (ImageView) ViewBindings.findChildViewById(view, 2131296708);
                if (postImage != null) {
                    missingId = 2131296887;
                    final FrameLayout progressLayout = (FrameLayout) ViewBindings.findChildViewById(view, 2131296887);
                    if (progressLayout != null) {
                        missingId = 2131297066;
                        if ((ProgressBar) ViewBindings.findChildViewById(view, 2131297066) != null) {
                            missingId = 2131297311;
                            final TextView counterText = (TextView) ViewBindings.findChildViewById(view, 2131297311);
                            if (counterText != null) {
                                missingId = 2131297453;
                                if ((TextView) ViewBindings.findChildViewById(view, 2131297453) != null) {
                                    missingId = 2131297532;
                                    final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297532);
                                    if (toolbar != null) {
                                        final CoordinatorLayout root = (CoordinatorLayout) view;
                                        // Only the root, input, image view, progress overlay,
                                        // counter text and toolbar are kept. The app bar, the
                                        // progress bar and the other text view are only checked
                                        // for presence.
                                        this.binding = new ActivityBinding(root, postInput, postImage, progressLayout, counterText, toolbar, 8);
                                        this.setContentView(root);

                                        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                        // Without a signed-in user the screen finishes and returns
                                        // here, before firestore and storage are set and before
                                        // any listener is attached.
                                        this.userId = firebaseUser != null ? firebaseUser.getUid() : null;
                                        if (this.userId != null) {
                                            this.firestore = FirebaseFirestore.getInstance();
                                            this.storage = FirebaseStorage.getInstance().getReference();
                                        } else {
                                            this.finish();
                                            return;
                                        }
                                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                        final Window window = this.getWindow();
                                        final View decorView = this.getWindow().getDecorView();
                                        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                        final AccountBinding decorWrapper = new AccountBinding(decorView);
                                        */
                                        final int sdkInt = Build.VERSION.SDK_INT;
                                        final WindowInsetsControllerCompat insetsController;
                                        // Every branch builds the same
                                        // WindowInsetsControllerCompat from the window and its
                                        // decor view. The compat class picks the platform
                                        // mechanism for the running API level itself.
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

                                        this.setSupportActionBar((Toolbar) this.binding.toolbar);
                                        final ActionBar actionBar = this.getSupportActionBar();
                                        if (actionBar != null) {
                                            actionBar.setTitle(R.string.app_write_post);
                                            actionBar.setDisplayHomeAsUpEnabled(true);
                                        }
                                        ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(new SubmitClickListener(this, 0));
                                        ((ImageView) this.binding.image).setOnClickListener(new SubmitClickListener(this, 1));

                                        // The watcher gets this activity and mode 3, and is
                                        // attached to the post input.
                                        this.textWatcher = new InputWatcher(this, 3);
                                        ((TextInputEditText) this.binding.input).addTextChangedListener(this.textWatcher);
                                        if (!this.isFinishing()) {
                                            // Only a success listener is attached, so a failed
                                            // read runs nothing here. savePost then stores "" for
                                            // any name or thumbnail still null.
                                            this.firestore.collection("users").document(this.userId).get().addOnSuccessListener(new SubmitSuccessListener(this, 0));
                                        }
                                        return;
                                    }
                                }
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
    public final void onPause() {
        super.onPause();
        // Clears the shared foreground flag on pause, and onResume sets it again.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // The submit_post menu supplies the share_post item that onOptionsItemSelected handles.
        this.getMenuInflater().inflate(R.menu.submit_post, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.share_post) {
            final String postText;
            // getText can be null, which is treated as empty text. The text is trimmed, so
            // whitespace-only input counts as empty.
            if (((TextInputEditText) this.binding.input).getText() != null) {
                postText = ((TextInputEditText) this.binding.input).getText().toString().trim();
            } else {
                postText = "";
            }
            // Text over 499 characters is rejected with error_100, and empty text with no image is
            // rejected with error_99. For example, 500 characters gives error_100, while "" with
            // an image passes and "" without one gives error_99.
            if (postText.length() > 499 || (postText.isEmpty() && this.selectedImage == null)) {
                Toast.makeText(this, this.getString(postText.length() > 499 ? R.string.error_100 : R.string.error_99), Toast.LENGTH_SHORT).show();
            } else {
                ((FrameLayout) this.binding.progressLayout).setVisibility(View.VISIBLE);
                // A recycled bitmap cannot be compressed, so it is treated like no image and the
                // post is saved with "image".
                if (this.selectedImage != null && !this.selectedImage.isRecycled()) {
                    try (final ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                        // The image is compressed as a JPEG at quality 100 into memory, and the
                        // whole byte array is uploaded in one putBytes call.
                        this.selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        // The path is userId/images/post/post_<seconds>.jpg, with milliseconds
                        // divided down to whole seconds. For example, 5250 ms gives post_5.jpg.
                        final String fileName = userId + "/images/post/post_" + (System.currentTimeMillis() / 1000L) + ".jpg";
                        // The upload task is chained through GenericCallbackAdapter(17). The
                        // chained result goes to SuccessDispatcher along with this activity and
                        // the text, and a failure goes to SubmitFailureListener with mode 0.
                        this.storage.child(fileName).putBytes(stream.toByteArray()).continueWithTask(new GenericCallbackAdapter(17)).addOnSuccessListener(new SuccessDispatcher(15, this, postText)).addOnFailureListener(new SubmitFailureListener(this, 0));
                    } catch (final IOException ignored) {
                        if (this.binding != null) {
                            ((FrameLayout) this.binding.progressLayout).setVisibility(View.GONE);
                        }
                    }
                } else {
                    this.savePost(postText, "image");
                }
            }
        }
        // No branch above marks share_post as handled, so every item, share_post included, is
        // passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // Detaches the bitmap, both click listeners and the text watcher, each of which may hold
        // this activity, before the binding is dropped.
        if (this.binding != null) {
            ((ImageView) this.binding.image).setImageBitmap(null);
            ((ImageView) this.binding.image).setOnClickListener(null);
            ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(null);
            if (this.textWatcher != null) {
                ((TextInputEditText) this.binding.input).removeTextChangedListener(this.textWatcher);
            }
            this.binding = null;
        }
        // Drops the bitmap and the Firebase references. The user id, name and thumbnail fields are
        // left as they are.
        this.selectedImage = null;
        this.textWatcher = null;
        this.firestore = null;
        this.storage = null;
        super.onDestroy();
    }
}
