/*
 * Runs one of several small jobs selected by an integer kind, casting the three captured
 * references owner, payload and extra to the types that kind expects. Several kinds save settings
 * to SharedPreferences, send partial user updates to the Firestore users collection, or filter
 * query results before posting them to a main-thread handler. Others append bytes into a mapped
 * message buffer, write a JSON map to a file through a temporary file, build a profile Intent, or
 * resolve a profile through memory cache, file cache, in-flight request and network in that order.
 * A caller must pass arguments whose runtime types match the kind, or the casts throw
 * ClassCastException.
 */
package app.chat.handlers;

import app.chat.messages.MessageCache;
import app.chat.messages.ByteSource;
import app.chat.messages.ProfileLoader;
import app.chat.messages.BlockChecker;
import app.chat.messages.EmptyProfileRunnable;
import app.chat.messages.ProfileErrorRunnable;
import app.delete.callbacks.ContextTask;
import app.listeners.FirestoreSuccessListener;
import app.listeners.MultiSuccessListener;
import app.listeners.UiTaskRunner;
import app.matches.tasks.ChatController;
import app.matches.tasks.RequestHolder;
import app.profile.tasks.ProfileRepository;
import app.profile.tasks.ProfileExtras;
import app.profile.tasks.ProfileTaskListener;
import app.profile.tasks.ProfileSuccessListener;
import app.profile.tasks.CacheEntry2;
import app.profile.tasks.CacheFileReader;
import app.users.UserViewHolder;
import executors.ExecutorPool;
import app.bindings.CardItemBinding;
/* Library code (emoji2 / firebase-messaging, imports of cases 8 and 18): out of the build, see README.
import fonts.FontProviderUtils;
import intents.IntentHandler;
import loading.EmojiLoadCallback;
import startup.EmojiCompatInitializer;
*/
import updates.ProfileUpdateRunnable;
import androidx.collection.LruCache;
import util.CacheUtils;
import views.ViewFinder;
/* Library code (emoji2, imports of case 18): out of the build, see README.
import emoji.EmojiConfig;
import emoji.FontMetadataLoader;
import emoji.MetadataLoader;
import emoji.LoadCallback;
*/

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/* Library code (fragment internals, import of case 9): out of the build, see README.
import androidx.fragment.app.AnimationEffect;
*/
import androidx.fragment.app.Fragment;
/* Library code (fragment internals, imports of cases 9-11): out of the build, see README.
import androidx.fragment.app.FragmentOperation;
import androidx.fragment.app.FragmentTransition;
import androidx.fragment.app.FragmentTransitionImpl;
import androidx.fragment.app.PlatformTransitionImpl;
import androidx.fragment.app.TransitionEffect;
*/

import com.chat.chinadating.Chats.ChatsCacheManager;
import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.PrivacyActivity;
import com.chat.chinadating.Settings.SettingsActivity;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.java.Circle;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
/* Library code (firestore internals, import of case 13): out of the build, see README.
import com.google.firebase.firestore.LoadBundleTask;
*/
import com.google.firebase.firestore.QuerySnapshot;
/* Library code (firestore internals, imports of cases 12-17): out of the build, see README.
import com.google.firebase.firestore.bundle.BundleReader;
import com.google.firebase.firestore.core.AsyncEventListener;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
*/

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Runnable whose work is selected by {@code kind}; {@code owner}, {@code payload} and
 * {@code extra} carry the captured values for that work.
 */
public final class DispatchTask implements Runnable {
    public final Object extra;
    /**
     * Selects the branch in run; any value without a matching case, negative ones included, takes
     * the default profile lookup.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    // Appends the serialized bytes under the key unless the key is already indexed.
    private final void writeCacheEntry() {
        MessageCache cache = (MessageCache) this.owner;
        String key = (String) this.payload;
        ByteSource dataSource = (ByteSource) this.extra;
        try {
            // putIfAbsent with -1 reserves the key, so a second writer for the same key skips the
            // whole write; the key maps to -1 until the real offset is stored at the end, and if
            // anything below throws it stays at -1 and later calls for that key do nothing.
            if (cache.offsetIndex.putIfAbsent(key, -1) == null) {
                byte[] data = dataSource.read();
                // getAndAdd claims a region of the data length plus 4 bytes for the int length
                // prefix and returns its start; with the counter at 100 and a 20-byte entry it
                // returns 100 and leaves 124 for the next writer.
                int newOffset = cache.entryCount.getAndAdd(data.length + 4);
                // Grows the mapping when the claimed region ends past msgBufSize; with msgBufSize
                // 120, the entry above ends at 124 and triggers growth.
                if (data.length + newOffset + 4 > cache.msgBufSize) {
                    cache.growMapping();
                }
                cache.ensureMapped();
                // Positioning and both puts share the buffer's single position, so they run under
                // the cache's lock to stop concurrent writers from interleaving their bytes.
                synchronized (cache) {
                    cache.msgBuf.position(newOffset);
                    cache.msgBuf.putInt(data.length);
                    cache.msgBuf.put(data);
                }
                // The real offset is published only after the length and bytes are in the buffer.
                cache.offsetIndex.put(key, newOffset);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                NotificationActivity activity = (NotificationActivity) this.owner;
                boolean destroyed = activity.destroyed.get();
                HashMap update = (HashMap) this.payload;
                HashSet showDialogs = (HashSet) this.extra;
                // For a destroyed activity nothing is sent: the update map and dialog set are only
                // cleared and handed back to their pools.
                if (destroyed) {
                    try {
                        if (update != null) {
                            update.clear();
                            activity.mapCache.release(update);
                        }
                        if (showDialogs != null) {
                            showDialogs.clear();
                            activity.setCache.release(showDialogs);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    ArrayMap firestoreUpdate = null;
                    try {
                        // Reuses a pooled ArrayMap when one is available; an empty pool or a
                        // failing acquire both fall back to a new map sized to the update, which
                        // requires update to be non-null.
                        firestoreUpdate = (ArrayMap) activity.arrayMapCache.acquire();
                    } catch (Exception ignored) {
                    }
                    if (firestoreUpdate == null) {
                        firestoreUpdate = new ArrayMap<>(update.size());
                    }
                    firestoreUpdate.putAll(update);
                    // Sends the copied map as a partial update of the current user's document;
                    // both listeners get the original map, the dialog set and the ArrayMap so
                    // either outcome can deal with them.
                    activity.firestore.collection("users").document(activity.userId).update(firestoreUpdate)
                            .addOnSuccessListener(new FirestoreSuccessListener(activity, firestoreUpdate, update, showDialogs, 1))
                            .addOnFailureListener(new FailureHandler2(0, showDialogs, activity, update, firestoreUpdate));
                }
                return;
            }
            // Hands the pending changes and dialog set to the activity's upload method with its
            // flag set to false.
            case 1: {
                int[] switchViewIds = PrivacyActivity.switchViewIds;
                ((PrivacyActivity) this.owner).uploadChanges((HashMap) this.payload, (HashSet) this.extra, false);
                return;
            }
            case 2: {
                PrivacyActivity activity = (PrivacyActivity) this.owner;
                // Stops early if the activity is gone, otherwise stores the user id and Firestore
                // instance on the activity.
                if (activity.destroyed.get() || activity.isFinishing()) return;
                String userId = activity.userId = (String) this.payload;
                activity.firestore = (FirebaseFirestore) this.extra;
                // The destroyed flag is checked again after the fields are set, and a null user id
                // stops here before the worker job built with 6 is queued.
                if (userId == null || activity.destroyed.get()) return;
                activity.workerPool.execute(new PrivacyTaskRunnable(activity, 6));
                return;
            }
            case 3: {
                String key = (String) this.payload;
                String value = (String) this.extra;
                int[] switchViewIds = PrivacyActivity.switchViewIds;
                PrivacyActivity activity = (PrivacyActivity) this.owner;
                try {
                    // Settings are per user: the file name is user_ plus the user id plus
                    // _settings, so id abc writes to user_abc_settings; apply writes
                    // asynchronously and any exception is swallowed.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("user_" + activity.userId + "_settings", 0).edit();
                    editor.putString(key, value);
                    editor.apply();
                } catch (Exception ignored) {
                }
                return;
            }
            case 4: {
                Object value = this.payload;
                SettingsActivity settings = (SettingsActivity) this.owner;
                if (settings.destroyed.get()) return;
                // A cleared context reference ends the task without writing anything.
                Context context = (Context) settings.contextRef.get();
                if (context == null) {
                    return;
                }
                try {
                    SharedPreferences.Editor edit = context.getSharedPreferences("SettingsCache", 0).edit();
                    String key = (String) this.extra;
                    // Only Boolean, String and Long values are stored; any other type, null
                    // included, leaves the editor empty, though apply still runs.
                    if (value instanceof Boolean) {
                        edit.putBoolean(key, (Boolean) value);
                    } else if (value instanceof String) {
                        edit.putString(key, (String) value);
                    } else if (value instanceof Long) {
                        edit.putLong(key, (Long) value);
                    }
                    edit.apply();
                } catch (Exception ignored) {
                }
                return;
            }
            case 5: {
                ChatController fragment = (ChatController) this.owner;
                ArrayList mapResult = (ArrayList) this.payload;
                QuerySnapshot snapshot = (QuerySnapshot) this.extra;
                // Load state 3 stops the work here: the result list goes back to the pool and
                // nothing is posted.
                if (fragment.loadState.get() == 3) {
                    if (mapResult == null) return;
                    fragment.listPool.release(mapResult);
                    return;
                }
                List<DocumentSnapshot> documents = snapshot.getDocuments();
                if (!documents.isEmpty()) {
                    // The last document of the page is recorded as lastDocument whether or not any
                    // document is kept by the filter below.
                    fragment.lastDocument = documents.get(documents.size() - 1);
                }
                boolean cancelled = fragment.loadState.get() == 3;
                for (DocumentSnapshot documentSnapshot : documents) {
                    // Stops once the list holds 10 users, counting any already in mapResult, so at
                    // most 10 entries are posted.
                    if (mapResult.size() >= 10 || cancelled) break;
                    try {
                        // A document that fails to convert is skipped without ending the loop.
                        UsersClass result = documentSnapshot.toObject(UsersClass.class);
                        if (result != null) {
                            String uid = result.getUser_uid();
                            // Documents without a uid and the current user's own document are left
                            // out.
                            if (uid != null && !uid.equals(fragment.currentUserId)) {
                                RequestHolder requestHolder = fragment.excludedIds;
                                // Also skips ids already in the excluded set and users whose
                                // show_profile is set to anything other than answerValues[0]; a
                                // null show_profile is kept.
                                if (requestHolder != null && ((Set) requestHolder.url).contains(uid)
                                        || result.getShow_profile() != null && !result.getShow_profile().equals(ChatController.answerValues[0])) {
                                    continue;
                                }
                                mapResult.add(result);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The filtered list is posted to the main thread with UiTaskRunner code 19.
                ChatController.mainHandler.post(new UiTaskRunner(19, fragment, mapResult));
                return;
            }
            case 6: {
                ChatController fragment = (ChatController) this.owner;
                RequestHolder requestHolder = fragment.excludedIds;
                Set subList = (HashSet) this.extra;
                // Adds the newly seen ids to the excluded set and schedules a flush only when
                // there is something to add.
                if (requestHolder != null && subList != null && !subList.isEmpty()) {
                    ((Set) requestHolder.url).addAll(subList);
                    requestHolder.scheduleFlush();
                }
                if (subList != null) {
                    // The set goes back to the pool whether or not it was used, so the caller must
                    // not touch it after creating this task.
                    fragment.setPool.release(subList);
                }
                // The optional follow-up runnable runs last, on this same thread.
                Runnable runnable = (Runnable) this.payload;
                if (runnable == null) return;
                runnable.run();
                return;
            }
            case 7: {
                UserViewHolder holder = (UserViewHolder) this.owner;
                String profileUserId = (String) this.payload;
                UsersClass user = (UsersClass) this.extra;
                // Applies the result only if the holder still shows this uid, so a holder reused
                // for another user keeps its content.
                if (!profileUserId.equals(holder.userUid)) return;
                String userCity = user.getUser_city();
                boolean shareLocation = "yes".equals(user.getShare_location());
                CardItemBinding binding = holder.binding;
                ((TextView) binding.cityView).setVisibility(shareLocation ? View.VISIBLE : View.GONE);
                if (shareLocation) {
                    ((TextView) binding.cityView).setText(userCity);
                }
                String userBirthage = user.getUser_birthage();
                boolean shareBirthage = "yes".equals(user.getShare_birthage());
                // The avatar below shows presence_online only for status online; any other value,
                // null included, shows presence_invisible.
                CardItemBinding binding2 = holder.binding;
                ((TextView) binding2.birthageView).setVisibility(shareBirthage ? View.VISIBLE : View.GONE);
                if (shareBirthage) {
                    ((TextView) binding2.birthageView).setText(userBirthage);
                }
                ((Circle) holder.binding.avatar).setImageResource("online".equals(user.getUser_status())
                        ? android.R.drawable.presence_online : android.R.drawable.presence_invisible);
                return;
            }
            /* Library code (fragment, firestore, emoji2 and firebase-messaging internals: cases 8-18, nothing of the app creates them): out of the build, see README.
            case 8: {
                Intent intent = (Intent) this.payload;
                TaskCompletionSource handleTask = (TaskCompletionSource) this.extra;
                IntentHandler intentHandler = (IntentHandler) this.owner;
                try {
                    intentHandler.handle(intent);
                } finally {
                    handleTask.setResult(null);
                }
                return;
            }
            case 9: {
                ViewGroup container = (ViewGroup) this.owner;
                AnimationEffect effect = (AnimationEffect) this.extra;
                container.endViewTransition((View) this.payload);
                effect.animationInfo.operation.completeEffect(effect);
                return;
            }
            case 10: {
                TransitionEffect effect = (TransitionEffect) this.extra;
                Fragment inFragment = ((FragmentOperation) this.owner).fragment;
                Fragment lastIn = ((FragmentOperation) this.payload).fragment;
                PlatformTransitionImpl platformImpl = FragmentTransition.PLATFORM_IMPL;
                if (effect.isPop) {
                    lastIn.getEnterTransitionCallback();
                } else {
                    inFragment.getEnterTransitionCallback();
                }
                return;
            }
            case 11: {
                Rect lastInEpicenterRect = (Rect) this.extra;
                FragmentTransitionImpl.getBoundsOnScreen(lastInEpicenterRect, (View) this.payload);
                return;
            }
            case 12:
                AsyncEventListener.deliver((AsyncEventListener) this.owner, this.payload, (FirebaseFirestoreException) this.extra);
                return;
            case 13:
                FirestoreClient.runLoadBundle((FirestoreClient) this.owner, (BundleReader) this.payload, (LoadBundleTask) this.extra);
                return;
            case 14:
                FirestoreClient.runWrite((FirestoreClient) this.owner, (List) this.payload, (TaskCompletionSource) this.extra);
                return;
            case 15:
                FirestoreClient.runGetNamedQuery((FirestoreClient) this.owner, (String) this.payload, (TaskCompletionSource) this.extra);
                return;
            case 16:
                AsyncQueue.runAndRelease((Runnable) this.owner, (Throwable[]) this.payload, (Semaphore) this.extra);
                return;
            case 17:
                AsyncQueue.runCallable((Callable) this.owner, (Executor) this.payload, (TaskCompletionSource) this.extra);
                return;
            case 18: {
                EmojiCompatInitializer initializer = (EmojiCompatInitializer) this.owner;
                EmojiLoadCallback callback = (EmojiLoadCallback) this.payload;
                ThreadPoolExecutor loadingExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    EmojiConfig font = FontProviderUtils.createConfig(initializer.context);
                    if (font == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) font.loader;
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = loadingExecutor;
                    }
                    ((MetadataLoader) font.loader).load(new LoadCallback(callback, loadingExecutor));
                } catch (Throwable throwable) {
                    callback.onError(throwable);
                    loadingExecutor.shutdown();
                }
                return;
            }
            */
            case 19: {
                String key = (String) this.payload;
                ChatsCacheManager manager = (ChatsCacheManager) this.owner;
                // Nothing is written once the context reference is cleared.
                if (manager.contextRef.get() == null) {
                    return;
                }
                try {
                    // The key's first character picks the store: u goes to userPrefs, c to
                    // chatPrefs, any other prefix writes nothing; an empty key throws and is
                    // swallowed.
                    char prefix = key.charAt(0);
                    String value = (String) this.extra;
                    SharedPreferences.Editor editor;
                    if (prefix == 'u') {
                        editor = manager.userPrefs.edit();
                    } else if (key.charAt(0) == 'c') {
                        editor = manager.chatPrefs.edit();
                    } else {
                        return;
                    }
                    editor.putString(key, value).apply();
                } catch (Exception ignored) {
                }
                return;
            }
            // Runs the ContextTask with the captured context and string, ignoring any exception it
            // throws.
            case 20: {
                ContextTask contextTask = (ContextTask) this.owner;
                Context context = (Context) this.payload;
                String value = (String) this.extra;
                try {
                    contextTask.execute(context, value);
                } catch (Exception ignored) {
                }
                return;
            }
            case 21:
                writeCacheEntry();
                return;
            case 22: {
                String uid = (String) this.payload;
                ProfileLoader callback = (ProfileLoader) this.extra;
                BlockChecker checker = (BlockChecker) this.owner;
                Handler handler = checker.handler;
                try {
                    // Tasks.await blocks this thread until the read finishes, so this kind must
                    // not run on the main thread; every outcome goes back through the checker's
                    // handler.
                    DocumentSnapshot documentSnapshot = Tasks.await(checker.firestore.collection("users").document(uid).get());
                    Runnable result;
                    // An existing document yields a profile runnable, a missing one an
                    // empty-profile runnable, and any exception an error runnable.
                    if (documentSnapshot.exists()) {
                        String userName = documentSnapshot.getString("user_name");
                        String userThumb = documentSnapshot.getString("user_thumb");
                        String userStatus = documentSnapshot.getString("user_status");
                        if (uid != null) {
                            SharedPreferences preferences = ViewFinder.preferences;
                            if (preferences != null) {
                                SharedPreferences.Editor edit = preferences.edit();
                                // Name and thumbnail are cached under pn_ and pt_ plus the uid; a
                                // blank name is not written, while a null or blank thumbnail is
                                // stored as the marker __none__.
                                if (userName != null && !userName.trim().isEmpty()) {
                                    edit.putString("pn_" + uid, userName);
                                }
                                edit.putString("pt_" + uid, (userThumb == null || userThumb.trim().isEmpty()) ? "__none__" : userThumb);
                                edit.apply();
                            }
                        }
                        result = new ProfileUpdateRunnable(callback, userName, userThumb, userStatus, 3);
                    } else {
                        result = new EmptyProfileRunnable(callback, 0);
                    }
                    handler.post(result);
                } catch (Exception e) {
                    handler.post(new ProfileErrorRunnable(callback, e, 1));
                }
                return;
            }
            // Posts a chat-messages DispatchTask built with 6, the runnable and the string onto
            // the checker's handler.
            case 23:
                ((BlockChecker) this.owner).handler.post(new app.chat.messages.DispatchTask(6, (Runnable) this.payload, (String) this.extra));
                return;
            case 24: {
                Map map = (Map) this.extra;
                File dir = (File) this.owner;
                String fileName = (String) this.payload;
                // The JSON goes to fileName plus .tmp first, so the target file only changes by
                // rename.
                File file = new File(dir, fileName);
                File tmp = new File(dir, CacheUtils.concat(fileName, ".tmp"));
                try {
                    // The map is serialized as a JSON object and encoded with the charset constant
                    // that CacheFileReader holds.
                    byte[] bytes = new JSONObject(map).toString().getBytes(CacheFileReader.CHARSET);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                        fileOutputStream.write(bytes);
                    }
                    // Replace the old file; fall back to delete-then-rename where rename cannot overwrite.
                    if (!tmp.renameTo(file)) {
                        file.delete();
                        tmp.renameTo(file);
                    }
                } catch (Exception e) {
                    // On any exception the temporary file is removed.
                    tmp.delete();
                }
                return;
            }
            case 25: {
                ProfileRepository repository = (ProfileRepository) this.owner;
                Map cached = repository.getCachedProfile();
                String[] extraNames = ProfileExtras.extraNames;
                // The target uid from extra is always added as user_profile_uid.
                Intent intent = new Intent((Context) repository.appContext, ProfileActivity.class);
                intent.putExtra("user_profile_uid", (String) this.extra);
                Map payload = (Map) this.payload;
                // Copies 46 fixed fields by shared index in mapKeys and extraNames; only String
                // values are copied, so absent or non-String entries add no extra.
                for (int i = 0; i < 46; i++) {
                    Object value = payload.get(ProfileExtras.mapKeys[i]);
                    if (value instanceof String) {
                        intent.putExtra(ProfileExtras.extraNames[i], (String) value);
                    }
                }
                String[][] pairedKeys = ProfileExtras.pairedKeys;
                // Each of the nine pairs maps a payload key in pair[0] to an extra name in
                // pair[1].
                for (int i = 0; i < 9; i++) {
                    String[] pair = pairedKeys[i];
                    Object value = payload.get(pair[0]);
                    if (value instanceof String) {
                        intent.putExtra(pair[1], (String) value);
                    }
                }
                // optionalExtraNames is indexed by the same position as optionalKeys, so it must
                // be at least as long.
                for (int i = 0; i < ProfileExtras.optionalKeys.length; i++) {
                    Object value = payload.get(ProfileExtras.optionalKeys[i]);
                    if (value instanceof String) {
                        intent.putExtra(ProfileExtras.optionalExtraNames[i], (String) value);
                    }
                }
                String userId = (String) repository.userId;
                // Fields from the cached profile are added only when a signed-in user opens
                // someone else's profile and a cached profile exists.
                if (userId != null && !userId.equals((String) this.extra) && cached != null) {
                    for (int i = 0; i < ProfileExtras.localKeys.length; i++) {
                        Object value = cached.get(ProfileExtras.localKeys[i]);
                        if (value instanceof String) {
                            intent.putExtra(ProfileExtras.localExtraNames[i], (String) value);
                        }
                    }
                }
                // After adding the flag, the intent goes to the repository executor inside a
                // chat-messages DispatchTask built with 14.
                intent.addFlags(268435456);
                ((ExecutorPool) repository.executor).post(new app.chat.messages.DispatchTask(14, repository, intent));
                return;
            }
            default: {
                ProfileRepository repository = (ProfileRepository) this.owner;
                // Lookup order is memory cache, in-flight request, file cache, missing-id set,
                // then a new Firestore read.
                long now = System.currentTimeMillis();
                LruCache memoryCache = (LruCache) repository.memoryCache;
                String cacheKey = (String) this.payload;
                CacheEntry2 cacheEntry2 = (CacheEntry2) memoryCache.get(cacheKey);
                OnSuccessListener onSuccessListener = (OnSuccessListener) this.extra;
                // A valid memory entry is delivered at once; if it is under 1800000 ms (30
                // minutes) old the task ends, so an entry 1000 ms old returns here while one
                // 2000000 ms old falls through to the refresh.
                if (cacheEntry2 != null && cacheEntry2.isValid(now)) {
                    repository.deliver(onSuccessListener, cacheEntry2.data);
                    if (now - cacheEntry2.timestamp < 1800000L) return;
                } else {
                    ConcurrentHashMap pendingRequests = (ConcurrentHashMap) repository.pendingRequests;
                    TaskCompletionSource pending = (TaskCompletionSource) pendingRequests.get(cacheKey);
                    // A read already in flight for this key just gets one more listener; no second
                    // read starts.
                    if (pending != null) {
                        if (onSuccessListener != null) {
                            pending.getTask().addOnSuccessListener(new ProfileTaskListener(repository, onSuccessListener, 3));
                        }
                        return;
                    }
                    // The file cache is read on this thread; a valid entry from it is put into the
                    // memory cache below.
                    CacheEntry2 entry2 = CacheFileReader.read((File) repository.cacheDir, cacheKey);
                    long now2 = System.currentTimeMillis();
                    if (entry2 == null || !entry2.isValid(now2)) {
                        // Ids already known to be missing are answered with null without a
                        // Firestore read.
                        if (((Set) repository.missingIds).contains(cacheKey)) {
                            repository.deliver(onSuccessListener, null);
                            return;
                        }
                        TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
                        // putIfAbsent settles a race between two tasks that both missed: only the
                        // one whose source is inserted starts the read, and the other attaches to
                        // the existing task.
                        TaskCompletionSource existing = (TaskCompletionSource) pendingRequests.putIfAbsent(cacheKey, taskCompletionSource);
                        if (existing != null) {
                            if (onSuccessListener != null) {
                                existing.getTask().addOnSuccessListener(new ProfileTaskListener(repository, onSuccessListener, 1));
                            }
                            return;
                        }
                        if (onSuccessListener != null) {
                            // The key and the new source are passed to both the success and the
                            // failure handlers of the document read.
                            taskCompletionSource.getTask().addOnSuccessListener(new ProfileTaskListener(repository, onSuccessListener, 2));
                        }
                        ((CollectionReference) repository.usersCollection).document(cacheKey).get()
                                .addOnSuccessListener(new ProfileSuccessListener(repository, 0), new MultiSuccessListener(repository, cacheKey, taskCompletionSource, 8, false))
                                .addOnFailureListener(new ProfileSuccessListener(repository, 1), new FailureHandler(repository, cacheKey, taskCompletionSource, 2));
                        return;
                    }
                    memoryCache.put(cacheKey, entry2);
                    repository.deliver(onSuccessListener, entry2.data);
                    // A file entry older than 30 minutes is still delivered, then refreshed below.
                    if (now2 - entry2.timestamp < 1800000L) return;
                }
                // Cached value was delivered but is stale: refresh it in the background.
                repository.fetchProfile(cacheKey);
                return;
            }
        }
    }

    /**
     * Generic constructor: the kind comes last and the three references are stored unchanged.
     */
    public DispatchTask(Object obj, Object obj2, Object obj3, final int n) {
        this.kind = n;
        this.owner = obj;
        this.payload = obj2;
        this.extra = obj3;
    }

    /**
     * Shortcut for kind 6, taking the id set as extra and the follow-up runnable as payload.
     */
    public DispatchTask(final ChatController owner, final HashSet extra, final Runnable payload) {
        this.kind = 6;
        this.owner = owner;
        this.extra = extra;
        this.payload = payload;
    }
}
