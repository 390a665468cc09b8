/*
 * Handles the success callback of Firebase and Play Billing tasks for many screens through one
 * OnSuccessListener, with the behaviour fixed by the integer kind given at construction. onSuccess
 * casts the untyped result, target and payload to the types that kind expects, then runs one
 * branch. Some branches finish the work directly, for example by showing a toast, building a
 * dialog or filling a cache. Others start a follow-up request and attach another listener
 * (ChatsLoadTask, AdminMessageFailureListener, TaskSuccessDispatcher, FailureDispatcher,
 * ProfileDialogListener) to continue the chain. The three fields are final, so an instance always
 * repeats the same branch, and a kind paired with objects of the wrong type fails with
 * ClassCastException at the first cast.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.ArrayMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.FailureDispatcher;
import app.chat.messages.DispatchTask;
import app.matches.tasks.ChatController;
import app.profile.tasks.ProfileRepository;
import app.tasks.ActionRunnable;
import app.ui.DelegatingCallback;
import com.google.firebase.auth.FirebaseUser;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.functions.Consumer;
/* Not reached (imports of the cases nothing of the app creates): out of the build, see README.
import database.AppDatabase;
*/
import results.StringCallback;
import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.SyncTask;

import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.Reports.AdminMessageActivity;
import com.chat.chinadating.Settings.SettingsActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

// Routes a task's success result to the handler selected by kind.
public final class SuccessDispatcher implements OnSuccessListener {

    /**
     * Selects the branch in onSuccess: 0 to 12 and 15 to 17 have their own case, and any other
     * value, including negatives, runs the default branch, which expects a ProfileRepository
     * target.
     */
    public final int kind;
    /**
     * The object the branch acts on; its required type depends on kind, for example
     * AdminMessageActivity for 0 and 1, SingleEmitter for 10 and ProfileRepository for the default
     * branch.
     */
    public final Object target;
    /**
     * Extra argument for the branch, such as the message text, a Date for a toast, a Consumer, a
     * Purchase or a uid; kind 9 is the only branch that checks it for null before use.
     */
    public final Object payload;

    public SuccessDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onSuccess(Object result) {
        // Firestore field name shared by two branches: kind 5 reads it into the form and kind 11
        // writes "yes" to it for every product except the verified subscription.
        String defaultKey = "user_premium";
        switch (kind) {
            case 0: {
                DocumentReference reference = (DocumentReference) result;
                AdminMessageActivity activity = (AdminMessageActivity) target;
                String txt = (String) payload;
                // The message is handed to the activity first; the input and the send button are
                // touched only when isUnusable() returns false, because they are reached through
                // the activity's binding.
                activity.sendMessage(txt);
                if (!activity.isUnusable()) {
                    ((EditText) activity.binding.messageInput).setText("");
                }
                // The busy flag is cleared whether or not the views can be updated, so a later
                // send is not blocked; it is cleared before the button is re-enabled.
                activity.busy.set(false);
                if (!activity.isUnusable()) {
                    ((ImageButton) activity.binding.sendButton).setEnabled(true);
                }
                return;
            }
            case 1: {
                com.google.firebase.storage.UploadTask.TaskSnapshot snapshot = (com.google.firebase.storage.UploadTask.TaskSnapshot) result;
                AdminMessageActivity activity = (AdminMessageActivity) target;
                com.google.firebase.storage.StorageReference reference = (com.google.firebase.storage.StorageReference) payload;
                // getClass() is called only for its effect: a null activity throws
                // NullPointerException here, before any download URL is requested.
                activity.getClass();
                // The upload snapshot is not read; the storage reference from the payload is asked
                // for its download URL, with ChatsLoadTask mode 0 continuing on success and
                // AdminMessageFailureListener mode 3 on failure.
                reference.getDownloadUrl()
                        .addOnSuccessListener(new ChatsLoadTask(activity, 0))
                        .addOnFailureListener(new AdminMessageFailureListener(activity, 3));
                return;
            }
            case 2: {
                Void ignore = (Void) result;
                PostViewHolder holder = (PostViewHolder) target;
                Date date = (Date) payload;
                // No toast is shown while the holder's busy flag is set; the update itself has
                // already succeeded either way.
                if (!holder.busy) {
                    // A new SimpleDateFormat is built for each call; that class is not
                    // thread-safe, so no instance is shared between calls.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Toast.makeText(holder.context, "Updated to: " + formatter.format(date), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                DocumentSnapshot snapshot = (DocumentSnapshot) result;
                UserViewHolder holder = (UserViewHolder) target;
                Consumer listener = (Consumer) payload;
                holder.getClass();
                String msg;
                // A missing document shows the "removed" toast; an existing one goes to the
                // Consumer, and a clean accept returns without any toast.
                if (!snapshot.exists()) {
                    msg = "User profile is removed or deleted";
                } else {
                    try {
                        listener.accept(snapshot);
                        return;
                    } catch (Throwable ignored) {
                        msg = "Error processing user data";
                    }
                }
                Toast.makeText(holder.context, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            case 4: {
                Void ignore = (Void) result;
                UserViewHolder holder = (UserViewHolder) target;
                Date date = (Date) payload;
                holder.getClass();
                // Same toast as kind 2 but without the busy check, so it is shown after every
                // successful update.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Toast.makeText(holder.context, "Updated to: " + formatter.format(date), Toast.LENGTH_SHORT).show();
                return;
            }
            case 5: {
                DocumentSnapshot doc = (DocumentSnapshot) result;
                ProfileEditPresenter holder = (ProfileEditPresenter) target;
                String uid = (String) payload;
                Context context = holder.context;
                // Once the presenter's closed flag is set, the result is dropped without a dialog
                // or a status message.
                if (holder.closed.get()) return;
                String msg;
                if (!doc.exists()) {
                    msg = "User profile not found";
                } else {
                    try {
                        // LinkedHashMap keeps insertion order, so iterating inputs visits fields
                        // in the same order they appear on screen; keys are Firestore field names,
                        // and the "__bool" and "__ts" suffixes mark entries whose text came from
                        // getBoolean or formatTimestamp rather than getString.
                        LinkedHashMap inputs = new LinkedHashMap<>();
                        LinearLayout container = new LinearLayout(context);
                        container.setOrientation(LinearLayout.VERTICAL);
                        // These paddings, and the header's, are in pixels, as setPadding takes
                        // pixel values.
                        container.setPadding(16, 16, 16, 16);
                        TextView header = new TextView(context);
                        header.setText("EDIT PROFILE");
                        header.setTextSize(11f);
                        header.setTypeface(null, Typeface.BOLD);
                        header.setPadding(8, 0, 0, 24);
                        header.setLetterSpacing(0.15f);
                        // The colour is an ARGB int with full opacity in the top byte.
                        header.setTextColor(0xFF495057);
                        container.addView(header);
                        inputs.put("alert_chats", holder.addFormField(container, "Alert Chats", doc.getString("alert_chats")));
                        inputs.put("alert_follows", holder.addFormField(container, "Alert Follows", doc.getString("alert_follows")));
                        inputs.put("alert_likes", holder.addFormField(container, "Alert Likes", doc.getString("alert_likes")));
                        inputs.put("alert_match", holder.addFormField(container, "Alert Match", doc.getString("alert_match")));
                        inputs.put("alert_super", holder.addFormField(container, "Alert Super", doc.getString("alert_super")));
                        inputs.put("alert_visits", holder.addFormField(container, "Alert Visits", doc.getString("alert_visits")));
                        inputs.put("allow_country", holder.addFormField(container, "Allow Country", doc.getString("allow_country")));
                        inputs.put("allow_premium", holder.addFormField(container, "Allow Premium", doc.getString("allow_premium")));
                        inputs.put("allow_verified", holder.addFormField(container, "Allow Verified", doc.getString("allow_verified")));
                        inputs.put("block_genders", holder.addFormField(container, "Block Genders", doc.getString("block_genders")));
                        inputs.put("block_photos", holder.addFormField(container, "Block Photos", doc.getString("block_photos")));
                        inputs.put("block_stranger", holder.addFormField(container, "Block Stranger", doc.getString("block_stranger")));
                        inputs.put("share_birthage", holder.addFormField(container, "Share Birth Age", doc.getString("share_birthage")));
                        inputs.put("share_location", holder.addFormField(container, "Share Location", doc.getString("share_location")));
                        inputs.put("share_visits", holder.addFormField(container, "Share Visits", doc.getString("share_visits")));
                        inputs.put("show_gender", holder.addFormField(container, "Show Gender", doc.getString("show_gender")));
                        inputs.put("show_location", holder.addFormField(container, "Show Location", doc.getString("show_location")));
                        inputs.put("show_marital", holder.addFormField(container, "Show Marital", doc.getString("show_marital")));
                        inputs.put("show_match", holder.addFormField(container, "Show Match", doc.getString("show_match")));
                        inputs.put("show_profile", holder.addFormField(container, "Show Profile", doc.getString("show_profile")));
                        inputs.put("show_seeking", holder.addFormField(container, "Show Seeking", doc.getString("show_seeking")));
                        inputs.put("show_seen", holder.addFormField(container, "Show Seen", doc.getString("show_seen")));
                        inputs.put("show_sexual", holder.addFormField(container, "Show Sexual", doc.getString("show_sexual")));
                        inputs.put("show_status", holder.addFormField(container, "Show Status", doc.getString("show_status")));
                        // getBoolean returns null when the field is absent, and String.valueOf
                        // then yields the text "null"; a stored true shows as "true".
                        inputs.put("status_enabled__bool", holder.addFormField(container, "Status Enabled", String.valueOf(doc.getBoolean("status_enabled"))));
                        inputs.put("user_about", holder.addFormField(container, "About", doc.getString("user_about")));
                        inputs.put("user_birthage", holder.addFormField(container, "Birth Age", doc.getString("user_birthage")));
                        inputs.put("user_birthday", holder.addFormField(container, "Birthday", doc.getString("user_birthday")));
                        inputs.put("user_city", holder.addFormField(container, "City", doc.getString("user_city")));
                        inputs.put("user_country", holder.addFormField(container, "Country", doc.getString("user_country")));
                        inputs.put("user_cover", holder.addFormField(container, "Cover Image", doc.getString("user_cover")));
                        inputs.put("user_email", holder.addFormField(container, "Email", doc.getString("user_email")));
                        inputs.put("user_epass", holder.addFormField(container, "Password", doc.getString("user_epass")));
                        inputs.put("user_gender", holder.addFormField(container, "Gender", doc.getString("user_gender")));
                        inputs.put("user_google", holder.addFormField(container, "Google", doc.getString("user_google")));
                        inputs.put("user_image", holder.addFormField(container, "Profile Image", doc.getString("user_image")));
                        // Timestamp fields go through formatTimestamp so the form shows text
                        // rather than a Timestamp object.
                        inputs.put("user_joined__ts", holder.addFormField(container, "Joined", ProfileEditPresenter.formatTimestamp(doc.getTimestamp("user_joined"))));
                        inputs.put("user_latitude", holder.addFormField(container, "Latitude", doc.getString("user_latitude")));
                        inputs.put("user_location", holder.addFormField(container, "Location", doc.getString("user_location")));
                        inputs.put("user_longitude", holder.addFormField(container, "Longitude", doc.getString("user_longitude")));
                        inputs.put("user_mobile", holder.addFormField(container, "Mobile", doc.getString("user_mobile")));
                        inputs.put("user_name", holder.addFormField(container, "Name", doc.getString("user_name")));
                        inputs.put("user_online__ts", holder.addFormField(container, "Last Online", ProfileEditPresenter.formatTimestamp(doc.getTimestamp("user_online"))));
                        inputs.put("user_premium", holder.addFormField(container, "Premium", doc.getString(defaultKey)));
                        inputs.put("user_remind", holder.addFormField(container, "Remind", doc.getString("user_remind")));
                        inputs.put("user_state", holder.addFormField(container, "State", doc.getString("user_state")));
                        inputs.put("user_status", holder.addFormField(container, "Status", doc.getString("user_status")));
                        inputs.put("user_thumb", holder.addFormField(container, "Thumbnail", doc.getString("user_thumb")));
                        inputs.put("user_token", holder.addFormField(container, "Token", doc.getString("user_token")));
                        inputs.put("user_uid", holder.addFormField(container, "UID", doc.getString("user_uid")));
                        inputs.put("user_verified", holder.addFormField(container, "Verified", doc.getString("user_verified")));
                        inputs.put("purchase_token", holder.addFormField(container, "Purchase Token", doc.getString("purchase_token")));
                        inputs.put("subscription_expires_at__ts", holder.addFormField(container, "Subscription Expires", ProfileEditPresenter.formatTimestamp(doc.getTimestamp("subscription_expires_at"))));
                        inputs.put("subscription_product_id", holder.addFormField(container, "Subscription Product ID", doc.getString("subscription_product_id")));
                        inputs.put("subscription_updated__ts", holder.addFormField(container, "Subscription Updated", ProfileEditPresenter.formatTimestamp(doc.getTimestamp("subscription_updated"))));
                        ScrollView scrollView = new ScrollView(context);
                        scrollView.addView(container);
                        // Both buttons are created without click handlers here; the container sits
                        // inside a ScrollView because the form is longer than most screens.
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("Edit Profile")
                                .setView(scrollView)
                                .setPositiveButton("Save", null)
                                .setNegativeButton("Cancel", null)
                                .create();
                        // The show listener must be attached before show() so it runs; it receives
                        // the presenter, the dialog, the uid and the field map, which is all the
                        // save step needs.
                        dialog.setOnShowListener(new ProfileDialogListener(holder, dialog, uid, inputs));
                        dialog.show();
                        return;
                    } catch (Exception ignored) {
                        msg = "Error displaying profile";
                    }
                }
                // Reached only for a missing document or a failed build; successful display
                // returned earlier.
                holder.postStatus(msg);
                return;
            }
            case 6: {
                Void ignore = (Void) result;
                ProfileEditPresenter holder = (ProfileEditPresenter) target;
                AlertDialog dialog = (AlertDialog) payload;
                // The status is posted before the dialog given in the payload is dismissed.
                holder.postStatus("Profile saved successfully");
                dialog.dismiss();
                return;
            }
            case 7: {
                ArrayMap emptyMap = (ArrayMap) payload;
                Void ignore = (Void) result;
                Handler handler = SettingsActivity.mainHandler;
                SettingsActivity activity = (SettingsActivity) target;
                activity.getClass();
                try {
                    // The payload map is cleared in place and the same instance is queued, so the
                    // caller's map is emptied; any exception from either call is ignored.
                    emptyMap.clear();
                    activity.eventQueue.enqueue(emptyMap);
                } catch (Exception ignore1) {}
                return;
            }
            case 8: {
                ActivityTracker tracker = (ActivityTracker) target;
                String status = (String) payload;
                Void ignore = (Void) result;
                tracker.getClass();
                // The tracker's last activity time is set to the moment this success arrives, not
                // when the write was started.
                tracker.lastActivityTime = System.currentTimeMillis();
                // equals is case-sensitive and status must be non-null: "online" reports true,
                // while "Online" or "away" report false.
                tracker.report(8, status.equals("online"));
                return;
            }
            case 9: {
                Void ignore = (Void) result;
                ChatController fragment = (ChatController) target;
                // A success resets the retry counter to zero even when the callback below is
                // skipped.
                fragment.retryCount.set(0);
                // The callback runs only while loadState is not 3, and a null callback is allowed
                // and simply skipped.
                if (fragment.loadState.get() != 3) {
                    Runnable callback = (Runnable) payload;
                    if (callback != null) {
                        callback.run();
                    }
                }
                return;
            }
            case 10: {
                QuerySnapshot snapshot = (QuerySnapshot) result;
                SingleEmitter task = (SingleEmitter) target;
                String message = (String) payload;
                // Bridges the query to an RxJava Single: a non-null snapshot completes it with
                // that snapshot, while null fails it with an Exception carrying the payload text.
                if (snapshot != null) {
                    SingleEmitter callback = task;
                    callback.onSuccess(snapshot);
                } else {
                    Exception ex = new Exception(message);
                    SingleEmitter callback = task;
                    callback.onError(ex);
                }
                return;
            }
            case 11: {
                com.google.firebase.functions.HttpsCallableResult record = (com.google.firebase.functions.HttpsCallableResult) result;
                Context context = (Context) target;
                SubscriptionActivity activity = (SubscriptionActivity) context;
                Purchase purchase = (Purchase) payload;
                activity.getClass();
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                // A signed-out user gives a null uid, which skips the repository write below but
                // is still passed to SyncTask.
                String uid = user == null ? null : user.getUid();
                // Only the first product of the purchase is read; an empty product list would
                // throw IndexOutOfBoundsException.
                String sku = (String) purchase.getProducts().get(0);
                // Example: product "subscription_verified" writes user_verified = "yes"; any other
                // product writes user_premium = "yes".
                String premiumKey = sku.equals("subscription_verified") ? "user_verified" : defaultKey;
                // Map.of builds an immutable one-entry map for the local profile update.
                Map<String, Object> values = Map.of(premiumKey, (Object) "yes");
                ProfileRepository repo = ProfileRepository.getInstance(activity);
                // getInstance may return null, so the repository write happens only when both it
                // and the uid exist.
                if (repo != null && uid != null) {
                    repo.updateProfile(uid, values, null);
                }
                AdLoader loader = AdConfigHolder.loader;
                ExecutorService executor = AdLoader.executor;
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                ActionRunnable callback = new ActionRunnable(activity, 0);
                // The loader's lastSyncTime is set to -1 and its syncing flag cleared just before
                // the SyncTask is built and queued on the shared executor, so the task starts with
                // both markers reset.
                loader.lastSyncTime.set(-1L);
                loader.syncing.set(false);
                Context appContext = activity.getApplicationContext();
                // The application context is passed alongside the activity, with ActionRunnable
                // mode 0 as the completion callback.
                SyncTask task = new SyncTask(loader, appContext, activity, firestore, uid, callback);
                executor.execute(task);
                return;
            }
            case 12: {
                String newToken = (String) result;
                MainActivity activity = (MainActivity) target;
                CompletableEmitter updater = (CompletableEmitter) payload;
                // The new token replaces user_token in users/uid; TaskSuccessDispatcher mode 10
                // and FailureDispatcher mode 7 both report to the same CompletableEmitter.
                Task<Void> task = activity.firestore.collection("users")
                        .document(activity.uid)
                        .update("user_token", newToken)
                        .addOnSuccessListener(new TaskSuccessDispatcher(updater, 10));
                updater.getClass();
                task.addOnFailureListener(new FailureDispatcher(updater, 7));
                return;
            }
            /* Not reached (nothing of the app creates kind 13 and 14; chat image upload, holder callback): out of the build, see README.
            case 13: {
                Uri uri = (Uri) result;
                AppDatabase dbHelper = (AppDatabase) target;
                DelegatingCallback callback = (DelegatingCallback) payload;
                Handler handler = (Handler) dbHelper.handler;
                handler.post(new DispatchTask(4, callback, uri));
                return;
            }
            case 14: {
                Void ignore = (Void) result;
                com.google.android.gms.common.internal.A_2 holder = (com.google.android.gms.common.internal.A_2) target;
                Runnable runnable = (Runnable) payload;
                if (runnable != null) {
                    AppDatabase db = (AppDatabase) holder.c;
                    db.runOnMain(runnable);
                    return;
                }
                holder.getClass();
                return;
            }
            */
            case 15: {
                Uri downloadUrl = (Uri) result;
                SubmitActivity activity = (SubmitActivity) target;
                String description = (String) payload;
                activity.getClass();
                // The download URL is turned into its string form and saved with the description
                // from the payload as a new post.
                String urlString = downloadUrl.toString();
                activity.savePost(description, urlString);
                return;
            }
            case 16: {
                DocumentSnapshot snapshot = (DocumentSnapshot) result;
                StringCallback callback = (StringCallback) target;
                String field = (String) payload;
                // Returns null both for a missing document and for a present document without the
                // field; getString throws if the field holds a non-string value.
                if (snapshot.exists()) {
                    callback.onResult(snapshot.getString(field));
                } else {
                    callback.onResult(null);
                }
                return;
            }
            case 17: {
                Void ignore = (Void) result;
                ProfileEditActivity activity = (ProfileEditActivity) target;
                HashMap<String, Object> values = (HashMap<String, Object>) payload;
                // The repository is looked up from the activity's context reference and may be
                // null, in which case the local copy is not updated.
                ProfileRepository repo = ProfileRepository.getInstance((Context) activity.contextRef.get());
                if (repo != null) {
                    // Mirrors the values just written remotely into the repository under the
                    // activity's userId.
                    repo.updateProfile(activity.userId, values, null);
                }
                return;
            }
            default: {
                DocumentSnapshot snapshot = (DocumentSnapshot) result;
                ProfileRepository repo = (ProfileRepository) target;
                String uid = (String) payload;
                ((Set) repo.inFlight).remove(uid);
                // Only an existing document is cached; a null snapshot or a missing document
                // leaves the repository unchanged apart from the in-flight removal.
                if (snapshot != null && snapshot.exists()) {
                    Map<String, Object> data = snapshot.getData();
                    repo.saveProfile(uid, data);
                }
                return;
            }
        }
    }
}
