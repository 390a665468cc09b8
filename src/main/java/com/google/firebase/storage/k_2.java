package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Not a Storage class: the app's completion listeners that R8 merged under this name (callers keep it):
// (target, first, second, third, kind) with 1 after the new user's users/{uid} set (PostsClickHandler),
// 2 after PhotoUploadFragment's three uploads. Each area writes its case.
public final class k_2 implements OnCompleteListener {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public k_2(Object target, Object first, Object second, Object third, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 1: {
                // PostsClickHandler 4: users/{uid} of the new user is written; next the profile photos: the picked
                // photo (first: its uri) is uploaded in three sizes, else the Google account photo (third) is used
                app.ui2.PhotoUploadFragment fragment = (app.ui2.PhotoUploadFragment) target;
                String uid = (String) second;
                if (!task.isSuccessful()) {
                    fragment.showUploadError("Failed to create profile");
                    return;
                }
                android.graphics.Bitmap bitmap = null;
                if (first != null) {
                    try (java.io.InputStream in = fragment.requireContext().getContentResolver()
                            .openInputStream(android.net.Uri.parse((String) first))) {
                        bitmap = android.graphics.BitmapFactory.decodeStream(in);
                    } catch (Exception ignored) {
                    }
                }
                if (bitmap != null) {
                    fragment.uploadImages(uid, bitmap);
                    return;
                }
                android.net.Uri photoUrl = ((com.google.firebase.auth.FirebaseUser) third).getPhotoUrl();
                String url = photoUrl != null ? photoUrl.toString() : "image";
                Task update = fragment.firestore.collection("users").document(uid)
                        .update("user_thumb", url, "user_image", url, "user_cover", url);
                update.addOnCompleteListener(new k_2(fragment, update, update, update, 2));
                return;
            }
            case 2: {
                // PhotoUploadFragment: its three photo sizes (first, second, third) are uploaded and saved to users/{uid}
                app.ui2.PhotoUploadFragment fragment = (app.ui2.PhotoUploadFragment) this.target;
                for (Object upload : new Object[]{this.first, this.second, this.third}) {
                    if (!((Task) upload).isSuccessful()) {
                        Exception e = ((Task) upload).getException();
                        fragment.showUploadError(e != null ? e.getMessage() : "Upload failed");
                        return;
                    }
                }
                fragment.hideProgress();
                if (fragment.isAdded()) {
                    android.app.Activity activity = fragment.requireActivity();
                    activity.startActivity(new android.content.Intent(activity, com.chat.chinadating.Main.MainActivity.class));
                    activity.finish();
                }
                return;
            }
            default:
                return;
        }
    }
}
