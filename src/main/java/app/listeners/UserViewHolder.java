/*
 * Holds one user row in a RecyclerView and carries Firestore and Storage operations on that user.
 * Each operation starts a task and passes the result to listener classes built with this holder
 * and a kind code, so the follow-up runs against the holder's context. Field edits call fetchUser
 * first, and its snapshot reaches a consumer such as CallbackHolder, which shows an edit dialog.
 * Image removal collects URLs from the user document, deletes them from Storage, and then runs a
 * post-update listener.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import bindings.ChatRowBinding;
import com.chat.chinadating.java.Circle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import io.reactivex.rxjava3.functions.Consumer;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.handlers.AccountBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class UserViewHolder extends RecyclerView.ViewHolder {
    public String lastUserId;
    public boolean loading = false;
    public boolean selected = false;
    public final ChatRowBinding binding;
    public final AccountBinding itemListener;
    public final FirebaseFirestore firestore;
    public final Context context;
    public final View view = itemView;

    public UserViewHolder(ChatRowBinding chatRowBinding, AccountBinding accountBinding) {
        // The avatar is made visible with a fixed drawable, and the container becomes clickable
        // and focusable with the theme's selectableItemBackground, so taps get the platform's
        // touch feedback.
        super(chatRowBinding.root);
        this.binding = chatRowBinding;
        this.itemListener = accountBinding;
        this.firestore = FirebaseFirestore.getInstance();
        Context context = chatRowBinding.root.getContext();
        this.context = context;
        Circle circle = chatRowBinding.avatar;
        circle.setVisibility(0);
        circle.setImageResource(2131231076);
        View view = chatRowBinding.container;
        view.setClickable(true);
        view.setFocusable(true);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }

    /**
     * Gathers non-empty image URLs from a user document: user_cover, user_image and user_thumb
     * always, plus user_cover1 to user_cover8 when z is false. For example, with z false and only
     * user_image and user_cover3 set, the result is those two in that order. Any exception stops
     * collecting, but the URLs gathered so far are still returned.
     */
    public static ArrayList collectImageUrls(DocumentSnapshot document, boolean z) {
        ArrayList urlsToDelete = new ArrayList();
        try {
            String cover = document.getString("user_cover");
            if (!TextUtils.isEmpty(cover)) {
                urlsToDelete.add(cover);
            }
            String userImage = document.getString("user_image");
            if (!TextUtils.isEmpty(userImage)) {
                urlsToDelete.add(userImage);
            }
            String userThumb = document.getString("user_thumb");
            if (!TextUtils.isEmpty(userThumb)) {
                urlsToDelete.add(userThumb);
            }
            if (!z) {
                // The loop runs i from 1 to 8, so user_cover9 and higher are never read.
                for (int i = 1; i < 9; i++) {
                    String userCover = document.getString("user_cover" + i);
                    if (!TextUtils.isEmpty(userCover)) {
                        urlsToDelete.add(userCover);
                    }
                }
            }
        } catch (Exception e) {
        }
        return urlsToDelete;
    }

    /**
     * Starts one Storage delete per URL. A URL that cannot be turned into a reference goes
     * straight into invalidUrls; a delete that fails later goes to FailureHandler along with the
     * same list.
     */
    public final void deleteImages(ArrayList urlsToDelete, DocumentReference userRef, final boolean showCompletionToast) {
        ArrayList invalidUrls = new ArrayList();
        ArrayList deleteTasks = new ArrayList();
        FirebaseStorage storageInstance = FirebaseStorage.getInstance();
        Iterator it = urlsToDelete.iterator();
        while (it.hasNext()) {
            final String imageUrl = (String) it.next();
            try {
                deleteTasks.add(storageInstance.getReferenceFromUrl(imageUrl).delete().addOnFailureListener(new FailureHandler(0, invalidUrls, imageUrl)));
            } catch (IllegalArgumentException e) {
                invalidUrls.add(imageUrl);
            }
        }
        // whenAllComplete succeeds once every delete has finished, failed ones included, and it
        // completes at once for an empty list; the post-update listener then gets the ref,
        // invalidUrls and the toast flag.
        Tasks.whenAllComplete((Collection<? extends Task<?>>) deleteTasks).addOnSuccessListener(new PostUpdateListener(this, showCompletionToast, userRef, invalidUrls)).addOnFailureListener(new HolderFailureListener(this, 5));
    }

    public final void loadUserPosts(final String userId) {
        // Reads at most 500 posts whose post_user equals userId; a user with more posts gets only
        // 500 in this call.
        this.firestore.collection("posts").whereEqualTo("post_user", userId).limit(500L).get().addOnSuccessListener(new HolderSuccessListener(this, userId, 3)).addOnFailureListener(new HolderFailureListener(this, 0));
    }

    public final void updateUserField(String userId, final String fieldKey, final String dialogTitle) {
        // An empty or null id returns before any read.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The user id is passed as the extra value, which the dialog's Update button hands to
        // FieldUpdateClickListener together with the field key.
        fetchUser(userId, new CallbackHolder(this, fieldKey, dialogTitle, userId, 0));
    }

    public final void fetchUser(String userId, Consumer callback) {
        // Reads users/{userId} once; SuccessDispatcher kind 3 carries the callback, and
        // HolderFailureListener kind 1 handles a failed read.
        this.firestore.collection("users").document(userId).get().addOnSuccessListener(new SuccessDispatcher(3, this, callback)).addOnFailureListener(new HolderFailureListener(this, 1));
    }

    public final void fetchUserCallback(String userId, final String dbField) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Does the same read, but the snapshot goes to a PopupMenuItemClick carrying the database
        // field and the id.
        fetchUser(userId, new PopupMenuItemClick(this, dbField, userId, 0));
    }

    public final void setOnlineStatus(String userId, final Date date) {
        HashMap<String, Object> map = new HashMap<>();
        // Only user_online is written; a Firestore update does not create documents, so it fails
        // when the user document is missing.
        map.put("user_online", date);
        this.firestore.collection("users").document(userId).update(map).addOnSuccessListener(new SuccessDispatcher(4, this, date)).addOnFailureListener(new HolderFailureListener(this, 7));
    }

    public final void updateUserField(String userId, String fieldName, String value, final String logLabel) {
        // Writes one field with a string value; logLabel goes only to the success listener.
        this.firestore.collection("users").document(userId).update(fieldName, value).addOnSuccessListener(new HolderSuccessListener(this, logLabel, 0)).addOnFailureListener(new HolderFailureListener(this, 2));
    }
}
