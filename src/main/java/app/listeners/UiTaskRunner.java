/*
 * Carries out one of many small, unrelated jobs, picked by taskId, on a target with a payload.
 * Several cases show a Toast for report, support, visitor or user screens. Others write setting
 * changes to a Firestore document or SharedPreferences, sync notification and privacy switches,
 * reverse-geocode a location, feed loaded users into a card list or show a push notification. Case
 * 10 chains into case 11 by queuing it on the activity's workerPool to persist what it read. Where
 * a case finishes with a pooled map or list, it hands it back to its pool. Target and payload
 * types are fixed per case and cast unchecked, so a mismatched pair throws ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.handlers.DispatchTask;
/* Not reached (imports of the cases nothing of the app creates): out of the build, see README.
import app.chat.handlers.MapFailureListener;
*/
import app.chat.handlers.PasswordFailureHandler;
import app.chat.handlers.PasswordSuccessHandler;
import app.chat.handlers.PoolHolder;
import app.delete.callbacks.NotificationCleaner;
import startup.LoadingHelper;
import app.handlers.LocationRunnable;
import keys.KeyUtils;
import app.bindings.ActivityBinding;
import app.matches.tasks.RequestHolder;
import app.matches.tasks.ChatController;
import android.preference.PreferenceManager;
import app.users.UserViewHolder;
import app.users.UsersFragment;
import ui.listeners.Animations;
import ui.listeners.AppExecutors;
import ui.listeners.ClickDispatcher;

import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Main.MainApplication;
import com.chat.chinadating.Reports.AdminChatViewActivity;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedUsersActivity;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.PasswordActivity;
import com.chat.chinadating.Settings.PrivacyActivity;
import com.chat.chinadating.Settings.SettingsActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.chat.chinadating.java.MyFirebaseMessagingService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

/**
 * Runs one of several small tasks, chosen by {@code taskId}, on a target with a payload.
 */
public final class UiTaskRunner
implements Runnable {
    /**
     * Picks the branch in run; an id with no matching case falls through the switch and does
     * nothing.
     */
    public final int taskId;
    /**
     * The object the case acts on; its type depends on taskId, e.g. AccountSettings for 6 and
     * ChatController for 18 and 19.
     */
    public final Object target;
    /**
     * The case's data: a message String for the toast cases, or a change map, snapshot, Location,
     * list, Exception, View or RemoteMessage, depending on taskId.
     */
    public final Object payload;

    public UiTaskRunner(int taskId, Object target, Object payload) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                Activity activity = (AdminChatViewActivity) this.target;
                // Prefixes the text with "Error: " and is skipped while the activity finishes;
                // cases 1 to 4 show the payload unchanged with no lifecycle check.
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, "Error: " + (String) this.payload, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                ReportedCommentsActivity activity = (ReportedCommentsActivity) this.target;
                Toast.makeText(activity, (String) this.payload, Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                ReportedPostsActivity activity = (ReportedPostsActivity) this.target;
                Toast.makeText(activity, (String) this.payload, Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                ReportedUsersActivity activity = (ReportedUsersActivity) this.target;
                Toast.makeText(activity, (String) this.payload, Toast.LENGTH_SHORT).show();
                return;
            }
            case 4: {
                SupportActivity activity = (SupportActivity) this.target;
                Toast.makeText(activity, (String) this.payload, Toast.LENGTH_SHORT).show();
                return;
            }
            case 5: {
                ProfileEditPresenter presenter = (ProfileEditPresenter) this.target;
                // The toast is suppressed once the presenter's closed flag is set, and uses the
                // presenter's stored context.
                if (!presenter.closed.get()) {
                    Toast.makeText(presenter.context, (String) this.payload, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 6: {
                AccountSettings settings = (AccountSettings) this.target;
                boolean destroyed = settings.destroyed.get();
                HashMap changes = (HashMap) this.payload;
                if (!destroyed && settings.userDocument != null) {
                    // Reuses an ArrayMap from arrayMapPool, or allocates one sized to the change
                    // count when the pool returns null. The update and both listeners then get the
                    // copied map together with the original changes.
                    ArrayMap map = (ArrayMap) settings.arrayMapPool.acquire();
                    if (map == null) {
                        map = new ArrayMap<>(changes.size());
                    }
                    map.putAll(changes);
                    settings.userDocument.update(map).addOnSuccessListener(new MapSuccessListener(settings, map, changes, 2))
                            .addOnFailureListener(new app.chat.handlers.FailureHandler(settings, map, changes, 0));
                } else {
                    // Once the screen is destroyed or has no user document, nothing is written and
                    // the change map goes straight back to hashMapPool.
                    settings.hashMapPool.release(changes);
                }
                return;
            }
            case 7: {
                NotificationActivity activity = (NotificationActivity) this.target;
                // Called once per run, before any entry is applied.
                activity.throttleNotify(2131886897);
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.payload).entrySet()) {
                    String key = (String) entry.getKey();
                    // A stored "yes" turns the switch off and any other value, null included,
                    // turns it on; e.g. {"likes":"yes"} stores false for "likes".
                    boolean checked = !"yes".equals(entry.getValue());
                    int position = NotificationActivity.indexOfKey(key);
                    // A key unknown to indexOfKey has no switch to update, but is still written to
                    // prefs below.
                    if (position >= 0) {
                        int switchId = NotificationActivity.switchIds[position];
                        SwitchCompat switchView = (SwitchCompat) activity.switchById.get(switchId);
                        // Touches the switch only when its state differs, and skips keys whose
                        // switch is not in switchById.
                        if (switchView != null && switchView.isChecked() != checked) {
                            switchView.setChecked(checked);
                        }
                    }
                    // Each entry gets its own editor and apply call.
                    activity.prefs.edit().putBoolean(key, checked).apply();
                }
                return;
            }
            case 8: {
                PasswordActivity activity = (PasswordActivity) this.target;
                // The success handler receives the new password along with the activity, and the
                // failure handler gets the activity.
                com.google.firebase.auth.FirebaseUser user = activity.currentUser;
                String newPassword = (String) this.payload;
                /* Library code (firebase-auth, inlined body of FirebaseUser.updatePassword): out of the build, see README.
                com.google.android.gms.common.internal.K_2.e(newPassword);
                FirebaseAuth auth = FirebaseAuth.getInstance(K3.i_2.e(((V3.z_2) user).c));
                com.google.android.gms.common.internal.K_2.e(newPassword);
                U3.D_2 callback = new U3.D_2(auth, 0);
                */
                user.updatePassword(newPassword).addOnSuccessListener(new PasswordSuccessHandler(activity, newPassword, 1))
                        .addOnFailureListener(new PasswordFailureHandler(activity, 2));
                return;
            }
            case 9: {
                PrivacyActivity activity = (PrivacyActivity) this.target;
                // Uploads the payload map with a fresh empty set and the flag true.
                HashSet set = new HashSet<>();
                activity.uploadChanges((HashMap) this.payload, set, true);
                return;
            }
            case 10: {
                PrivacyActivity activity = (PrivacyActivity) this.target;
                if (!activity.destroyed.get() && activity.binding != null) {
                    // values stays aligned with settingKeys by index, and a slot stays null when
                    // the snapshot lacks that field.
                    int[] keys = PrivacyActivity.settingKeys;
                    String[] values = new String[keys.length];
                    boolean found = false;
                    for (int i = 0; i < keys.length; i++) {
                        String key = KeyUtils.settingName(keys[i]);
                        String value = ((DocumentSnapshot) this.payload).getString(key);
                        if (value != null) {
                            values[i] = value;
                            found = true;
                        }
                    }
                    // Acts only if at least one field was present. It applies and syncs the
                    // switches here, then queues case 11 on the ForkJoinPool workerPool to write
                    // the values to prefs.
                    if (found) {
                        activity.applyCachedValues(values);
                        activity.syncSwitches();
                        activity.workerPool.execute(new UiTaskRunner(11, activity, values));
                    }
                }
                return;
            }
            case 11: {
                String[] values = (String[]) this.payload;
                PrivacyActivity activity = (PrivacyActivity) this.target;
                if (!activity.destroyed.get() && activity.userId != null) {
                    try {
                        // Uses the prefs file "user_" + userId + "_settings", e.g.
                        // "user_42_settings", in private mode 0; any exception is swallowed.
                        SharedPreferences.Editor editor = activity.getSharedPreferences("user_" + activity.userId + "_settings", 0)
                                .edit();
                        // Expects values to have at least settingKeys.length slots, as case 10
                        // builds it, and skips null slots so existing stored values stay.
                        for (int i = 0; i < PrivacyActivity.settingKeys.length; i++) {
                            String value = values[i];
                            if (value != null) {
                                editor.putString(KeyUtils.settingName(PrivacyActivity.settingKeys[i]), value);
                            }
                        }
                        editor.apply();
                        return;
                    } catch (Exception e) {
                        // ignored
                    }
                }
                return;
            }
            case 12: {
                SettingsActivity activity = (SettingsActivity) this.target;
                boolean destroyed = activity.destroyed.get();
                ArrayMap changes = (ArrayMap) this.payload;
                // Once destroyed, the map is cleared and returned to arrayMapPool without writing;
                // errors during release are ignored.
                if (destroyed) {
                    try {
                        changes.clear();
                        activity.arrayMapPool.release(changes);
                    } catch (Exception e) {
                        // ignored
                    }
                } else {
                    // The same map goes to both listeners, which handle it after the write
                    // finishes.
                    activity.userDocument.update(changes).addOnSuccessListener(new SuccessDispatcher(7, activity, changes))
                            .addOnFailureListener(new FailureHandler(1, activity, changes));
                }
                return;
            }
            case 13: {
                String frequency = (String) this.payload;
                SettingsActivity activity = (SettingsActivity) this.target;
                if (!activity.destroyed.get()) {
                    Context context = (Context) activity.contextRef.get();
                    if (context != null) {
                        try {
                            // Takes a spare map from the ArrayDeque in PoolHolder.pool, or makes a
                            // new ArrayMap of capacity 4 when none is left.
                            Map map = (Map) ((ArrayDeque) PoolHolder.pool.get()).poll();
                            if (map == null) {
                                map = new ArrayMap(4);
                            }
                            // The same frequency goes under both keys, and each key is written to
                            // the default prefs and to "app_settings".
                            map.put("RefreshUsers", frequency);
                            map.put("RefreshSwipe", frequency);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            SharedPreferences.Editor appEditor = context.getSharedPreferences("app_settings", 0)
                                    .edit();
                            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                editor.putString((String) entry.getKey(), (String) entry.getValue());
                                appEditor.putString((String) entry.getKey(), (String) entry.getValue());
                            }
                            editor.apply();
                            appEditor.apply();
                            map.clear();
                            // return the map to the per-thread pool
                            ArrayDeque deque = (ArrayDeque) PoolHolder.pool.get();
                            // A map is pooled again only while fewer than four are held, so the
                            // deque never grows past four; if an exception occurs first, the map
                            // is not returned.
                            if (deque.size() < 4) {
                                deque.offer(map);
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
                return;
            }
            case 14: {
                SettingsActivity activity = (SettingsActivity) this.target;
                if (!activity.destroyed.get()) {
                    Context context = (Context) activity.contextRef.get();
                    if (context != null) {
                        try {
                            // Clears the whole "SettingsCache" file, but only while the screen is
                            // alive and the weak context still resolves.
                            context.getSharedPreferences("SettingsCache", 0).edit().clear().apply();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
                // Notification cleanup runs even after destruction, using the payload context:
                // once per prefetch key, then one general clean.
                Context appContext = (Context) this.payload;
                for (String key : SettingsActivity.prefetchKeys) {
                    ForkJoinPool pool = activity.workerPool;
                    NotificationCleaner.clearNotifications(appContext, key, activity.userId, pool);
                }
                NotificationCleaner.clean(appContext);
                return;
            }
            case 15: {
                // Passes the payload string as the new update frequency.
                MainApplication.applyUpdateFrequency((String) this.payload);
                return;
            }
            case 16: {
                LocationActivity activity = (LocationActivity) this.target;
                Location location = (Location) this.payload;
                // Coordinates are stored before any geocoding, so they stay set even when lookup
                // fails.
                double latitude = location.getLatitude();
                LoadingHelper info = activity.loadingHelper;
                info.latitude = latitude;
                info.longitude = location.getLongitude();
                boolean present = Geocoder.isPresent();
                Handler handler = activity.handler;
                // Without a geocoder backend, the helper is reset and LocationRunnable 0 is posted
                // with no lookup.
                if (!present) {
                    info.reset();
                    handler.post(new LocationRunnable(activity, 0));
                } else {
                    List<Address> addresses = null;
                    int attempts = 0;
                    // up to three geocoding attempts, one second apart
                    while (attempts < 3 && addresses == null) {
                        try {
                            addresses = new Geocoder(activity, Locale.ENGLISH).getFromLocation(info.latitude, info.longitude, 1);
                            if (addresses == null) {
                                break;
                            }
                        } catch (IOException e) {
                            if (++attempts < 3) {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                    LocationRunnable next;
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        info.locality = address.getLocality();
                        info.adminArea = address.getAdminArea();
                        info.countryName = address.getCountryName();
                        String addressLine = address.getAddressLine(0);
                        info.addressLine = addressLine;
                        // The country falls back to the admin area, then the locality, then
                        // "unknown". E.g. an address with only country "France" and no address
                        // line ends with country, locality and admin area all "France", and
                        // addressLine "unknown".
                        String fallback = info.countryName;
                        if (fallback == null) {
                            fallback = info.adminArea;
                            if (fallback == null) {
                                fallback = info.locality;
                                if (fallback == null) {
                                    fallback = "unknown";
                                }
                            }
                        }
                        info.countryName = fallback;
                        String locality = info.locality;
                        // Locality falls back to the admin area, and then to the country fallback
                        // already worked out.
                        if (locality != null || (locality = info.adminArea) != null) {
                            fallback = locality;
                        }
                        info.locality = fallback;
                        String adminArea = info.adminArea;
                        // The admin area falls back to the locality result computed just above.
                        info.adminArea = adminArea != null ? adminArea : fallback;
                        info.addressLine = addressLine == null ? "unknown" : addressLine;
                        info.resolved = true;
                        next = new LocationRunnable(activity, 1);
                    } else {
                        // An empty or null list, or three IOExceptions, reset the helper and post
                        // LocationRunnable 2; a resolved address posts 1.
                        info.reset();
                        next = new LocationRunnable(activity, 2);
                    }
                    handler.post(next);
                }
                return;
            }
            case 17: {
                RequestHolder holder = (RequestHolder) this.target;
                Set excludedIds = (Set) this.payload;
                try {
                    ((SharedPreferences) holder.header).edit().putStringSet("excluded_user_ids_" + (String) holder.instance, excludedIds).apply();
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 18: {
                ((ChatController) this.target).processUsers((QuerySnapshot) this.payload);
                return;
            }
            case 19: {
                ChatController fragment = (ChatController) this.target;
                ArrayList loaded = (ArrayList) this.payload;
                // When the state is 3 or the view is gone, no UI is touched, but a non-null list
                // is still released below.
                if (fragment.loadState.get() != 3 && fragment.isViewAlive()) {
                    if (loaded.isEmpty()) {
                        // Moves the state from 1 back to 0 only if it is still 1.
                        fragment.loadState.compareAndSet(1, 0);
                        // An empty batch resets the cards only when nothing is left ahead: no
                        // users, or the position is on or past the last card. E.g. 5 users at
                        // position 4 clears them.
                        if (fragment.users.isEmpty() || fragment.currentPosition >= fragment.users.size() - 1) {
                            fragment.users.clear();
                            fragment.cardAdapter = null;
                            fragment.refreshViews();
                        }
                    } else {
                        fragment.users.addAll(loaded);
                        // pendingRequests grows by the batch size.
                        fragment.pendingRequests.addAndGet(loaded.size());
                        fragment.loadState.compareAndSet(1, 0);
                        app.matches.tasks.UsersAdapter adapter = fragment.cardAdapter;
                        if (adapter != null) {
                            // The batch start is the old size: e.g. 3 added to make 10 gives start
                            // 7, inserting positions 7 to 9.
                            int start = fragment.users.size() - loaded.size();
                            adapter.notifyItemRangeInserted(start, loaded.size());
                            fragment.preloadImages(start);
                        } else {
                            fragment.refreshViews();
                        }
                    }
                } else if (loaded == null) {
                    return;
                }
                // The list goes back to listPool after its items have been copied into users.
                fragment.listPool.release(loaded);
                return;
            }
            case 20: {
                UserViewHolder holder = (UserViewHolder) this.target;
                UsersClass user = (UsersClass) this.payload;
                // Dispatches only while the holder is bound to this same uid, so a recycled holder
                // now showing another user is not updated.
                if (holder.bound) {
                    String userUid = user.getUser_uid();
                    if (userUid != null && userUid.equals(holder.userUid)) {
                        AppExecutors.instance.post(new DispatchTask(holder, userUid, user, 7));
                    }
                }
                return;
            }
            case 21: {
                UsersFragment fragment = (UsersFragment) this.target;
                ActivityBinding binding = fragment.binding;
                if (binding != null) {
                    ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
                }
                // The payload is cast to Exception, and a null message is replaced by "Load
                // failed".
                Throwable error = (Exception) this.payload;
                fragment.showError(error.getMessage() != null ? error.getMessage() : "Load failed");
                return;
            }
            case 22: {
                Context context = ((UsersFragment) this.target).getContext();
                if (context != null) {
                    // Shown only while the fragment still has a context.
                    Toast.makeText(context, "Error: " + (String) this.payload, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 23: {
                VisitorsActivity activity = (VisitorsActivity) this.target;
                Toast.makeText(activity, (String) this.payload, Toast.LENGTH_SHORT).show();
                return;
            }
            /* Library code (core, TypefaceCompat font callback): out of the build, see README.
            case 24:
                ((H.b_2) this.target).k((Typeface) this.payload);
                return;
            */
            case 25: {
                ClickDispatcher listener = (ClickDispatcher) this.target;
                View view = (View) this.payload;
                // Restores the view scale to 1 over 100 ms, then opens SubscriptionActivity only
                // when the view's context is an Activity.
                view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).start();
                Context context = view.getContext();
                if (context instanceof Activity) {
                    context.startActivity(new Intent(context, SubscriptionActivity.class));
                    Animations.start((View) listener.target);
                }
                return;
            }
            case 26: {
                RemoteMessage message = (RemoteMessage) this.payload;
                MyFirebaseMessagingService service = (MyFirebaseMessagingService) this.target;
                try {
                    // Nothing is shown when notifications are disabled for the app; any exception
                    // in this case is swallowed.
                    if (NotificationManagerCompat.from(service).areNotificationsEnabled()) {
                        Map data = message.getData();
                        String title;
                        // Title and body come from the notification part when present, else from
                        // the "title" and "body" data keys; both must be non-null.
                        if (message.getNotification() != null) {
                            title = (String) message.getNotification().getTitle();
                        } else {
                            title = (String) data.get("title");
                        }
                        String body;
                        if (message.getNotification() != null) {
                            body = (String) message.getNotification().getBody();
                        } else {
                            body = (String) data.get("body");
                        }
                        if (title != null && body != null) {
                            String type = (String) data.get("type");
                            // Without a "type" key, the first matching title phrase decides, e.g.
                            // "You have a new like" gives "like", and no match gives "chat".
                            if (type == null) {
                                // infer the type from the title
                                type = "chat";
                                if (title.contains("new visitor")) {
                                    type = "visit";
                                } else if (title.contains("new like")) {
                                    type = "like";
                                } else if (title.contains("new match")) {
                                    type = "match";
                                }
                            }
                            service.showNotification(title, body, data, type);
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
            /* Library code (firebase-messaging, service intent / token tasks): out of the build, see README.
            case 27:
                ((J4.k_2) this.target).a((Intent) this.payload);
                return;
            case 28: {
                TaskCompletionSource source = (TaskCompletionSource) this.payload;
                FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                try {
                    source.setResult(messaging.a());
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
            default: {
                TaskCompletionSource source = (TaskCompletionSource) this.payload;
                J4.q provider = (J4.q) this.target;
                try {
                    source.setResult(provider.b());
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
            */
        }
    }
}
