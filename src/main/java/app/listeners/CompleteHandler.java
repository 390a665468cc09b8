/*
 * Handles a Play services Task completion for several screens and repositories, with kind choosing
 * the branch, target the object to update and extra a call-specific value. Kind 0 resets the user
 * search UI and fills its list and image cache from the query result, and kind 1 finishes a
 * location update by refreshing cached settings and opening the main screen. Kinds 5, 7 and 8 post
 * a follow-up ActionCallback to the main thread, kind 6 queues bulk deletions, and every other
 * kind adds a visit notification from the profile screen. Each branch casts target and extra to
 * the types it expects, so the creator must pair kind with matching objects.
 */
package app.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.Reports.UserSearchActivity;
import com.chat.chinadating.Settings.SettingsActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.chat.chinadating.Users.UsersClass;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
/* Library code (firestore TransactionRunner): imports, out of the build, see README.
import com.google.firebase.firestore.core.Transaction;
import com.google.firebase.firestore.core.TransactionRunner;
*/

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import actions.ActionCallback;
import com.bumptech.glide.request.RequestOptions;
/* Library code (firebase-messaging): import, out of the build, see README.
import messaging.IntentHandler;
*/
import android.preference.PreferenceManager;
import app.profile.tasks.ProfileRepository;
import popup.UserSearchBinding;

public final class CompleteHandler implements OnCompleteListener {
    public final int kind;
    public final Object target;
    /**
     * Per-kind payload: text naming the search in kind 0, the location data map in kind 1, a
     * HashSet in kinds 5, 7 and 8, the ids to delete in kind 6, and the notification document
     * otherwise.
     */
    public final Object extra;

    public CompleteHandler(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                RequestOptions imageRequestOptions = UserSearchActivity.REQUEST_OPTIONS;
                UserSearchActivity searchActivity = (UserSearchActivity) this.target;
                UserSearchBinding binding = searchActivity.binding;
                // With no binding the view reset is skipped, but the pending flag below is still
                // cleared so a new search can begin.
                if (binding != null) {
                    ((ProgressBar) binding.progress).setVisibility(8);
                    ((Button) searchActivity.binding.button).setEnabled(true);
                }
                searchActivity.searchPending.set(false);
                // Results are dropped once the activity is destroyed, so no list, adapter or toast
                // is touched after teardown.
                if (task.isSuccessful() && !searchActivity.destroyed.get()) {
                    QuerySnapshot querySnapshot = (QuerySnapshot) task.getResult();
                    // The old size is read before clearing so the adapter learns exactly which
                    // range vanished, e.g. 5 old rows gives notifyItemRangeRemoved(0, 5).
                    int size = searchActivity.users.size();
                    searchActivity.users.clear();
                    if (size > 0) {
                        searchActivity.adapter.notifyItemRangeRemoved(0, size);
                    }
                    if (querySnapshot.isEmpty()) {
                        searchActivity.showToast("No users found (0 results)");
                    } else {
                        // The list is empty here, so the new rows start at position 0, which
                        // matches the insert notice below.
                        searchActivity.users.addAll(querySnapshot.toObjects(UsersClass.class));
                        // cache an image per user, falling back to the thumbnail
                        for (UsersClass usersClass : (ArrayList<UsersClass>) searchActivity.users) {
                            // Users without a uid get no cache entry because the cache is keyed by
                            // uid.
                            if (usersClass != null && !TextUtils.isEmpty(usersClass.getUser_uid())) {
                                String user_image = usersClass.getUser_image();
                                // The full image wins; the thumbnail is cached only when the image
                                // is empty or a placeholder and the thumbnail is neither. E.g. a
                                // placeholder image with a real thumbnail caches the thumbnail,
                                // and both empty caches nothing.
                                if (TextUtils.isEmpty(user_image) || UserSearchActivity.isPlaceholderUrl(user_image)) {
                                    user_image = usersClass.getUser_thumb();
                                    if (!TextUtils.isEmpty(user_image) && !UserSearchActivity.isPlaceholderUrl(user_image)) {
                                        searchActivity.thumbnailCache.put(usersClass.getUser_uid(), user_image);
                                    }
                                } else {
                                    searchActivity.thumbnailCache.put(usersClass.getUser_uid(), user_image);
                                }
                            }
                        }
                        // Covers every row just added, e.g. 3 results give an insert of positions
                        // 0 to 2 and the toast "Found 3 user(s)".
                        searchActivity.adapter.notifyItemRangeInserted(0, searchActivity.users.size());
                        searchActivity.showToast("Found " + searchActivity.users.size() + " user(s)");
                    }
                } else if (!searchActivity.destroyed.get()) {
                    Exception exception = task.getException();
                    String prefix = "Error searching by " + (String) this.extra;
                    // A failed task without an exception still yields a message, giving "Error
                    // searching by " plus the extra text, then ": Unknown error (0 results)".
                    Throwable error = exception == null ? new Exception("Unknown error") : exception;
                    searchActivity.showToast(new StringBuilder(prefix).append(": ").append(error.getMessage()).toString() + " (0 results)");
                }
                break;
            case 1:
                LocationActivity locationActivity = (LocationActivity) this.target;
                Map data = (Map) this.extra;
                int code = LocationActivity.DEFAULT_CODE;
                if (task.isSuccessful()) {
                    locationActivity.showToast(locationActivity.getString(2131886541));
                    // One timestamp is written under both refresh keys in two preference stores,
                    // so readers of either store see the same value.
                    String strValueOf = String.valueOf(System.currentTimeMillis());
                    PreferenceManager.getDefaultSharedPreferences(locationActivity).edit().putString("RefreshUsers", strValueOf).putString("RefreshSwipe", strValueOf).apply();
                    locationActivity.getSharedPreferences("app_settings", 0).edit().putString("RefreshUsers", strValueOf).putString("RefreshSwipe", strValueOf).apply();
                    // Caches the place held by the loading helper; the country name fills both
                    // user_country and show_location.
                    locationActivity.getSharedPreferences("SettingsCache", 0).edit().putString("user_city", locationActivity.loadingHelper.locality).putString("user_state", locationActivity.loadingHelper.adminArea).putString("user_country", locationActivity.loadingHelper.countryName).putString("show_location", locationActivity.loadingHelper.countryName).putLong("last_updated", System.currentTimeMillis()).apply();
                    SettingsActivity.pendingReload = true;
                    ProfileRepository repository = ProfileRepository.getInstance(locationActivity.getApplicationContext());
                    // The profile reload is skipped when getInstance returns null, while the
                    // navigation below happens either way.
                    if (repository != null) {
                        repository.loadProfile(locationActivity.currentUser.getUid(), new ChangeEntry(locationActivity, repository, (HashMap) data, 3, false));
                    }
                    // Finishing after starting the main screen keeps this screen out of the back
                    // stack.
                    locationActivity.startActivity(new Intent(locationActivity, MainActivity.class));
                    locationActivity.finish();
                } else {
                    // On failure the helper is reset and the user stays on this screen to try
                    // again.
                    locationActivity.loadingHelper.reset();
                    locationActivity.showToast("Error updating location");
                }
                break;
            /* Library code (firebase-messaging intent handling 2, firestore TransactionRunner 3-4): out of the build, see README.
            case 2:
                ((IntentHandler) this.target).handle((Intent) this.extra);
                break;
            case 3:
                TransactionRunner.c((TransactionRunner) this.target, (Task) this.extra, task);
                break;
            case 4:
                TransactionRunner.a((TransactionRunner) this.target, (Transaction) this.extra, task);
                break;
            */
            case 5:
                com.chat.chinadating.Blocks.BlocksRepository blocksRepository = (com.chat.chinadating.Blocks.BlocksRepository) this.target;
                // The callback is posted only while the repository's pending field is set; the
                // main-looper Handler runs it on the UI thread.
                if (task.isSuccessful() && blocksRepository.pending != null) {
                    new Handler(Looper.getMainLooper()).post(new ActionCallback(16, blocksRepository, (HashSet) this.extra));
                }
                break;
            case 6:
                List categories = BulkDeleteActivity.CATEGORIES;
                BulkDeleteActivity deleteActivity = (BulkDeleteActivity) this.target;
                // Deletion starts only on success while not paused; any other outcome, including
                // success while paused, goes to handleAuthError, whose exception is null when the
                // task succeeded.
                if (task.isSuccessful() && !deleteActivity.paused) {
                    deleteActivity.inProgress = true;
                    deleteActivity.setDeletionInProgress(true);
                    List<String> list2 = (List) this.extra;
                    for (String str : list2) {
                        // Each id is marked pending and its row shows "Queued..." in a fixed color
                        // before processing begins.
                        deleteActivity.pendingResults.put(str, Boolean.TRUE);
                        deleteActivity.setRowStatus(-7829368, str, "Queued...");
                    }
                    // processQueue gets its own LinkedList copy rather than the extra list itself.
                    deleteActivity.processQueue(new LinkedList<>(list2));
                } else {
                    deleteActivity.handleAuthError(task.getException());
                }
                break;
            case 7:
                com.chat.chinadating.Loves.LovesRepository lovesRepository = (com.chat.chinadating.Loves.LovesRepository) this.target;
                // Same gate as kind 5, here on the repository's cursorStore field.
                if (task.isSuccessful() && lovesRepository.cursorStore != null) {
                    new Handler(Looper.getMainLooper()).post(new ActionCallback(27, lovesRepository, (HashSet) this.extra));
                }
                break;
            case 8:
                com.chat.chinadating.Nopes.NopesRepository nopesRepository = (com.chat.chinadating.Nopes.NopesRepository) this.target;
                // Same gate, here on the repository's registration field.
                if (task.isSuccessful() && nopesRepository.registration != null) {
                    new Handler(Looper.getMainLooper()).post(new ActionCallback(8, nopesRepository, (HashSet) this.extra));
                }
                break;
            default:
                int value = ProfileActivity.DEFAULT_VALUE;
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                if (task.isSuccessful()) {
                    // The extra map becomes a new document under notify/visit/notify; the result
                    // of add is not observed.
                    profileActivity.firestore.collection("notify").document("visit").collection("notify").add((Map) this.extra);
                } else {
                    // A failed task is passed to the profile screen's error handler instead.
                    profileActivity.onLoadError(task.getException());
                }
                break;
        }
    }
}
