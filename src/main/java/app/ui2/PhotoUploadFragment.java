/*
 * Handles the profile photo step: picking an image, showing it, and uploading it to Firebase
 * Storage in three sizes. initServices gets Firestore and the root storage reference.
 * setupListeners binds the upload button to PostsClickHandler 4 and the photo view to
 * PostsClickHandler 6. onCreate registers the picker launcher, whose result stores the image URI
 * under string_photo and shows the image with Glide. uploadImages starts three uploadImage calls
 * and passes all three tasks to one listener once every one has finished.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.ByteArrayOutputStream;

import app.posts.PostsClickHandler;

import app.profile.tasks.AvatarUrlListener;


import androidx.viewbinding.ViewBindings;

public final class PhotoUploadFragment extends BaseProfileFragment {

    public FragmentPhotoUploadBinding binding;

    public FirebaseFirestore firestore;
    public com.google.firebase.storage.StorageReference storage;
    // The photo picker and its "preparing" dialog (PostsClickHandler 6)
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> pickLauncher;
    /**
     * Dismissed whenever the picker returns, whatever the result.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(2131493088, container, false);
        // Bind the layout's views by hand; a missing one is reported by its resource name
        int missingId = 2131296452;
        // missingId names the view being looked up, so the exception below reports the first one
        // absent; the two text views are checked but not kept.
        Button uploadButton = (Button) ViewBindings.findChildViewById(view, 2131296452);
        if (uploadButton != null) {
            missingId = 2131296876;
            if ((RelativeLayout) ViewBindings.findChildViewById(view, 2131296876) != null) {
                ScrollView root = (ScrollView) view;
                if ((TextView) ViewBindings.findChildViewById(view, 2131297282) != null) {
                    if ((TextView) ViewBindings.findChildViewById(view, 2131297293) != null) {
                        binding = new FragmentPhotoUploadBinding(root, uploadButton);
                        return root;
                    }
                    missingId = 2131297293;
                } else {
                    missingId = 2131297282;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final void initServices() {
        firestore = FirebaseFirestore.getInstance();
        // Root of the storage bucket; uploadImage builds each path below it.
        storage = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
    }

    @Override
    public final void setupListeners() {
        ((Button) binding.first).setOnClickListener(new PostsClickHandler(this, 4));
        // Looked up by ID on the root view instead of through binding.
        binding.root.findViewById(com.chat.chinadating.R.id.register_photo).setOnClickListener(new PostsClickHandler(this, 6));
    }

    // The photo picker of PostsClickHandler 6: the picked photo is shown and kept as string_photo (PostsClickHandler 4 uploads it)
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult must be called before the fragment starts, so it happens in
        // onCreate and not in the click handler.
        pickLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
            if (dialog != null) dialog.dismiss();
            // Proceeds only for RESULT_OK with a non-null intent and URI; a cancelled pick just
            // closes the dialog.
            if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                // The URI string is stored, not the image bytes.
                editor.putString("string_photo", result.getData().getData().toString()).apply();
                com.bumptech.glide.Glide.with(this).load(result.getData().getData()).centerCrop().into((android.widget.ImageView) binding.root.findViewById(com.chat.chinadating.R.id.register_photo));
            }
        });
    }

    public final void showUploadError(String msg) {
        // Progress is hidden even when the fragment is detached; only the message is skipped.
        hideProgress();
        if (!isAdded())
            return;

        showError(msg + " - Please check your connection and try again");
    }

    /**
     * Upload a single image with the given size and prefix
     */
    public final Task uploadImage(String uid, Bitmap bitmap, int size, String prefix, String fieldName) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Scaled to a square of size by size pixels regardless of aspect ratio, then compressed in
        // memory as JPEG at quality 75.
        Bitmap.createScaledBitmap(bitmap, size, size, true).compress(Bitmap.CompressFormat.JPEG, 75, baos);

        // The path is uid, images, then prefix plus uid plus .jpg, e.g. abc/images/thumb_abc.jpg
        // for uid abc and prefix thumb_.
        com.google.firebase.storage.StorageReference storageRef = this.storage.child(uid).child("images").child(prefix + uid + ".jpg");

        com.google.firebase.storage.UploadTask uploadTask = storageRef.putBytes(baos.toByteArray());

        // The completion source is passed to both listeners, and the returned task ends only when
        // a result or an error is set on it.
        AvatarUrlListener successListener = new AvatarUrlListener(this, storageRef, fieldName, uid, taskCompletionSource);
        uploadTask.addOnSuccessListener(successListener);

        com.google.firebase.firestore.core.e_2 failureListener =
                new com.google.firebase.firestore.core.e_2(1, taskCompletionSource);
        uploadTask.addOnFailureListener(failureListener);

        return taskCompletionSource.getTask();
    }

    public final void uploadImages(final String uid, Bitmap bitmap) {
        // The sizes are 100, 300 and 400 pixels with prefixes thumb_, image_ and cover_; each
        // fieldName goes to that upload's AvatarUrlListener.
        Task upload1 = uploadImage(uid, bitmap, 100, "thumb_", "user_thumb");
        Task upload2 = uploadImage(uid, bitmap, 300, "image_", "user_image");
        Task upload3 = uploadImage(uid, bitmap, 400, "cover_", "user_cover");

        // whenAllComplete waits for every task, whether it succeeds or fails, so one failed size
        // does not keep the listener from seeing the other two.
        Tasks.whenAllComplete(upload1, upload2, upload3)
                .addOnCompleteListener(new com.google.firebase.storage.k_2(this, upload1, upload2, upload3, 2));
    }
}
