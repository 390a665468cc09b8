/*
 * Runs a one-to-one chat screen: it loads both profiles, streams the conversation from Firestore
 * into a RecyclerView adapter, applies block state in both directions and limits sending through a
 * shared RateLimiter. onCreate wires the views and listeners and ends by building the message
 * query, which loadMessages turns into a listening MessageAdapter. onStart rechecks block status,
 * onResume reattaches listeners and may show a premium overlay, and onPause and onDestroy undo
 * that work. Many helper objects are built with this activity and work through its public fields,
 * and callbacks reach the UI thread through mainHandler. The static activeChatUser holds the open
 * peer id from onCreate until onDestroy.
 */
package com.chat.chinadating.Message;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.DeferredActionRunnable;
import app.chat.handlers.TagClickListener;

import app.listeners.FirestoreSuccessListener;
import app.listeners.TaskRunnable;

import androidx.core.content.ContextCompat;

import databinding.ActivityAdminMessageBinding;

import premium.ActivityMainBinding;
import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.Animations;
import premium.ChangeEntry;
import premium.DialogCloseListener;
import premium.PostImageLoader;
import ui.listeners.RangeLoadTask;
import premium.ReportedPostsLoader;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;


import com.google.firebase.auth.FirebaseUser;


import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.I_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.messages.BlockChecker;
import messages.FailureCallback;
import app.chat.messages.ImageCallbackHandler;
import messages.ImageFailureListener;
import app.chat.messages.MessageActivityTask;
import app.chat.messages.MessageAdapter;
import app.chat.messages.MessageClickListener;
import app.chat.messages.MessageLoadCallback;
import app.chat.messages.MessageResultCallback;
import app.chat.messages.MessageSendCallback;
import app.chat.messages.PageLoadTask;
import messages.ProfileSnapshotListener;
import messages.RateLimiter;
import messages.SuccessCallback;
import app.chat.messages.ThumbnailPreloader;

import com.bumptech.glide.request.RequestOptions;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Activity for one conversation between the signed-in user and the peer named by the "user_sender"
 * intent extra; it also implements ComponentCallbacks2 so memory pressure reaches the adapter and
 * the Glide cache.
 */
public final class MessageActivity extends AppCompatActivity implements ComponentCallbacks2 {

    /** Id of the user whose conversation is currently open. */
    public static volatile String activeChatUser;

    /**
     * Shared Glide options for avatars: default_image as placeholder, automatic disk caching,
     * RGB_565 decoding (two bytes per pixel and no alpha channel, half of ARGB_8888) and a 10,000
     * ms timeout; onCreate also installs them as the default options of glideRequests.
     */
    public static final RequestOptions avatarRequestOptions =
            (RequestOptions) ((RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                    .placeholder(R.drawable.default_image))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .format(DecodeFormat.PREFER_RGB_565))
                    .timeout(10_000);

    // ── Core fields ───────────────────────────────────────────────
    public String             currentUserId;
    /**
     * Peer id from the "user_sender" extra; when it is null, onCreate and onStart finish the
     * activity.
     */
    public String             otherUserId;
    public Menu               optionsMenu;

    /**
     * Read by updateBlockState and the block menu action: when true the input bar is hidden, and
     * choosing action_block deletes the block document instead of creating it.
     */
    public boolean isBlockedByMe;
    /**
     * Peer-side block flag; it also hides the input bar, but its toast shows only when
     * isBlockedByMe is false, since that case is tested first.
     */
    public boolean isBlockedByPeer;

    /**
     * Name, avatar url and status for the header, first taken from intent extras and read by
     * updateProfileHeader.
     */
    public String  profileName, profileThumb, profileStatus;

    /**
     * Nulled in onDestroy; isUiGone and the null checks in updateBlockState rely on that.
     */
    public ActivityAdminMessageBinding binding;
    public MessageAdapter messageAdapter;
    public String pendingStateA, pendingStateB;

    /**
     * Holds the Firestore instance, executor, profile listener registration and upload list used
     * throughout; nulled in onDestroy, so nothing may reach it after that.
     */
    public BlockChecker        chatRepository;
    public RequestManager glideRequests;

    /**
     * Process-wide instance shared by every MessageActivity, created in onCreate; canSendMessage
     * synchronizes on it.
     */
    public RateLimiter rateLimiter;
    public AlertDialog progressDialog;
    public TextView    progressText;

    /**
     * Built once by initMessageQuery and reused for every adapter that loadMessages creates.
     */
    public Query  messagesQuery;
    /**
     * Delayed task scheduled in onCreate when the intent lacks a name or thumbnail; removed with
     * every other callback in onDestroy.
     */
    public MessageActivityTask pendingRetry;

    /**
     * Bound to the main looper so tasks posted from Firestore or executor callbacks run on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps loadMessages from building a second adapter; reset in onDestroy.
     */
    public boolean messagesLoaded    = false;
    /**
     * Once true, checkBlockStatus reapplies the cached flags instead of reading Firestore again.
     */
    public boolean blockStatusKnown  = false;

    public final I_2 backPressedDispatcher =
            new I_2(this, new MessageResultCallback(this, 0));

    // ── Internal helpers ──────────────────────────────────────────

    public final void updateBlockState() {
        // Chooses the input bar visibility from the two flags and shows a toast naming which side
        // blocked; the binding checks let it run after onDestroy has cleared the binding. It then
        // posts a DeferredActionRunnable carrying isBlockedByMe as read now, the same step
        // onCreateOptionsMenu takes, so a later flag change needs another call.
        int resId;
        if (isBlockedByMe) {
            if (binding != null) ((RelativeLayout) binding.inputLayout).setVisibility(View.GONE);
            resId = R.string.chat_blocked_by_you;
            showToastResource(resId);
        } else if (isBlockedByPeer) {
            if (binding != null) ((RelativeLayout) binding.inputLayout).setVisibility(View.GONE);
            resId = R.string.chat_blocked_by_peer;
            showToastResource(resId);
        } else {
            if (binding != null) ((RelativeLayout) binding.inputLayout).setVisibility(View.VISIBLE);
        }
        final boolean blocked = isBlockedByMe;
        mainHandler.post(new DeferredActionRunnable(this, blocked, 4));
    }

    public final void checkBlockStatus() {
        // Both ids are copied to locals so the asynchronous listener gets the values at call time;
        // with either one missing nothing is read.
        final String me = currentUserId, other = otherUserId;
        if (me == null || other == null) return;
        final BlockChecker repo = chatRepository;
        if (repo == null) return;
        if (blockStatusKnown) { updateBlockState(); return; }

        final ImageCallbackHandler callback = new ImageCallbackHandler(this);
        // Reads users/{me}/block/{other}, the same path the action_block menu item writes with set
        // and delete.
        repo.firestore.collection("users").document(me)
                .collection("block").document(other).get()
                .addOnSuccessListener(new FirestoreSuccessListener(repo, callback, other, me))
                .addOnFailureListener(new ImageFailureListener(callback, 1));
    }

    public final void loadMessages() {
        // Once an adapter has been started, messagesLoaded makes every further call return at once
        // without touching it.
        if (isUiGone() || messagesLoaded) return;
        try {
            // Try again in 50 ms while the list reports it is busy.
            if (((RecyclerView) binding.messageList).isComputingLayout()) {
                mainHandler.postDelayed(new MessageActivityTask(this, 4), 50);
                return;
            }
            // A previous adapter still flagged as loading is stopped before it is replaced, so the
            // old one stops listening before the new one starts; errors while stopping are
            // ignored.
            MessageAdapter previous = messageAdapter;
            if (previous != null && previous.loading.get()) {
                try { messageAdapter.stopListening(); } catch (Exception ignored) {}
            }
            // The third argument joins both ids with an underscore: "u1" and "u2" give "u1_u2",
            // while the peer's device opening the same chat gives "u2_u1".
            final MessageAdapter adapter = new MessageAdapter(
                    messagesQuery, this, currentUserId + "_" + otherUserId);
            ((RecyclerView) binding.messageList).setAdapter(adapter);
            messageAdapter = adapter;
            final ImageCallbackHandler bindCallback = new ImageCallbackHandler(this);
            // The click callback goes to the preloader if the adapter already has one; otherwise
            // it is stored in the adapter's pendingCallback field.
            ThumbnailPreloader preloader = adapter.preloader;
            if (preloader != null) preloader.clickListener = bindCallback;
            else adapter.pendingCallback = bindCallback;
            adapter.startListening();
            // Set only after startListening returns, so a throw in any earlier step leaves the
            // flag false and a later call can build the adapter again.
            messagesLoaded = true;
        } catch (Exception e) {
            // Any exception schedules MessageActivityTask mode 0 after one second and shows a
            // toast; nothing is retried right away.
            mainHandler.postDelayed(new MessageActivityTask(this, 0), 1000);
            showToast("Failed to load messages");
        }
    }

    /**
     * True once onDestroy has released the binding or the activity is finishing or destroyed;
     * methods that touch views check it first.
     */
    public final boolean isUiGone() {
        return binding == null || isFinishing() || isDestroyed();
    }

    // ── Rate limiting ─────────────────────────────────────────────

    /**
     * Returns true when the message is refused; the reason is shown as a toast.
     */
    public final boolean canSendMessage(String userId, String text) {
        // Refusal order: an active cooldown (code 5), then 15 recorded sends (code 2), then a 16th
        // distinct user id (code 3), then the same normalized text already listed for 4 other user
        // ids (code 4). Codes 2, 3 and 4 start a new cooldown and code 5 does not; code 1 means
        // allowed.
        final RateLimiter rl = rateLimiter;
        int resultCode;
        // All tables live on the shared RateLimiter, so the whole check and record runs under its
        // lock and two threads cannot both pass a limit that only one send should fill.
        synchronized (rl) {
            long now = System.currentTimeMillis();
            // Cleanup runs at most once per 5,000 ms; between runs this method never lowers the
            // counts.
            if (now - rl.lastCleanup >= 5000L) { rl.cleanup(now); rl.lastCleanup = now; }
            if (now < rl.blockedUntil) {
                resultCode = 5;
            } else if (rl.count >= 15) {
                rl.startCooldown(now);
                resultCode = 2;
            } else {
                // userSlot maps the hash and id to a table slot; a null id in that slot means this
                // user is not yet counted.
                int uHash = userId.hashCode(), slot = rl.userSlot(uHash, userId);
                boolean newUser = rl.userIds[slot] == null;
                if (newUser && rl.userCount >= 15) {
                    rl.startCooldown(now);
                    resultCode = 3;
                } else {
                    boolean record = true;
                    resultCode = 1;
                    if (text != null && !text.isEmpty()) {
                        // Leading and trailing characters up to the space code (spaces, tabs,
                        // newlines and other control characters) are skipped, and the rest is
                        // hashed case-insensitively with the String.hashCode multiplier 31: "
                        // Hi\n" trims to "Hi", and 31*104 + 105 = 3329.
                        int start = 0, end = text.length();
                        while (start < end && text.charAt(start) <= ' ') start++;
                        while (end > start && text.charAt(end - 1) <= ' ') end--;
                        int normHash = 0;
                        for (int i = start; i < end; i++) normHash = 31 * normHash + Character.toLowerCase(text.charAt(i));
                        // textSlot receives the normalized hash and the raw text; a slot with
                        // textUsed set already has user ids recorded for that text.
                        int tSlot = rl.textSlot(normHash, text);
                        if (rl.textUsed[tSlot]) {
                            // Each text slot owns four consecutive entries in textUsers starting
                            // at tSlot << 2, so slot 3 uses indexes 12 to 15, and ucount says how
                            // many are filled.
                            int base = tSlot << 2, ucount = rl.textUserCounts[tSlot];
                            boolean found = false;
                            for (int i = 0, k = base; i < ucount; i++, k++) {
                                if (rl.textUsers[k].equals(userId)) { found = true; break; }
                            }
                            // A user id not yet listed takes the next free entry or, when all four
                            // are taken, triggers a cooldown and code 4 with nothing recorded; an
                            // id already listed adds no entry.
                            if (!found) {
                                if (ucount >= 4) {
                                    rl.startCooldown(now);
                                    resultCode = 4;
                                    record = false;
                                } else {
                                    rl.textUsers[base + ucount] = userId;
                                    rl.textUserCounts[tSlot] = ucount + 1;
                                }
                            }
                        } else if (rl.textCount >= 15) {
                            // Text table is full: allowed, but nothing is recorded.
                            record = false;
                        } else {
                            // A new text takes the slot with its normalized hash, raw text and
                            // time, and userId as its first entry.
                            rl.textUsed[tSlot] = true; rl.textHashes[tSlot] = normHash; rl.texts[tSlot] = text;
                            rl.textTimes[tSlot] = now; rl.textUserCounts[tSlot] = 1;
                            int base = tSlot << 2; rl.textUsers[base] = userId; rl.textCount++;
                        }
                    }
                    // Code 4 and a full text table both leave the send ring and user table
                    // untouched, though the first refuses the send and the second allows it.
                    if (record) {
                        long[] arr = rl.sendTimes; int count = rl.count;
                        // sendTimes is a 16-entry ring: the index masks head + count with 15, so
                        // head 3 and count 14 write index 1, and count cannot pass 15 because the
                        // check above refuses at 15.
                        arr[15 & (rl.head + count)] = now; rl.count = count + 1;
                        // The user's slot gets the latest time on every recorded send, but
                        // userCount grows only for a user new to the table.
                        rl.userIds[slot] = userId; rl.userHashes[slot] = uHash; rl.userTimes[slot] = now;
                        if (newUser) rl.userCount++;
                    }
                }
            }
        }
        final int allowed;
        // Codes map to string resources for the toast; code 1 falls to default and returns false,
        // meaning the send may go ahead.
        switch (resultCode) {
            case 2:  allowed = R.string.msg_send_too_many;       break;
            case 3:  allowed = R.string.msg_send_too_many_users; break;
            case 4:  allowed = R.string.msg_send_already_to_user;break;
            case 5:  allowed = R.string.msg_throttled;           break;
            default: return false;
        }
        showToastResource(allowed);
        return true;
    }

    // ── Query ─────────────────────────────────────────────────────

    public final void initMessageQuery() {
        // Needs both ids and a live UI; otherwise it returns without building the query or
        // loading.
        if (currentUserId == null || otherUserId == null || isUiGone()) return;
        try {
            if (messagesQuery == null) {
                // Reads users/{me}/chats/{other}/chats oldest first; the document id as second
                // sort key gives messages with the same chat_datesent a fixed order.
                messagesQuery = chatRepository
                        .firestore.collection("users").document(currentUserId)
                        .collection("chats").document(otherUserId).collection("chats")
                        .orderBy("chat_datesent", Query.Direction.ASCENDING)
                        .orderBy(FieldPath.documentId(), Query.Direction.ASCENDING);
            }
            loadMessages();
        } catch (Exception e) {
            // Any exception, including a null chatRepository, schedules mode 0 after one second
            // and shows a toast.
            mainHandler.postDelayed(new MessageActivityTask(this, 0), 1000);
            showToast("Failed to initialize conversation");
        }
    }

    // ── Progress dialog ───────────────────────────────────────────

    public final void dismissProgressDialog() {
        // The dialog is dismissed through a posted task rather than directly, and not at all once
        // the activity is finishing.
        if (progressDialog != null && !isFinishing())
            mainHandler.post(new MessageActivityTask(this, 7));
    }

    /**
     * Reuses the one dialog built in onCreate: only the text changes, and show is called only when
     * it is hidden; window errors are swallowed. Does nothing when no user was signed in, since
     * the dialog was never built.
     */
    public final void showProgressMessage(String message) {
        if (progressDialog != null && progressText != null && !isFinishing()) {
            try {
                progressText.setText(message);
                if (!progressDialog.isShowing()) progressDialog.show();
            } catch (Exception ignored) {}
        }
    }

    // ── Toasts ────────────────────────────────────────────────────

    public final void showToastResource(int resId) { showToast(getString(resId)); }

    /**
     * Skipped while finishing, and Toast exceptions are ignored, so callers need no guard of their
     * own.
     */
    public final void showToast(CharSequence message) {
        if (!isFinishing()) {
            try { Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
        }
    }

    // ── Profile header ────────────────────────────────────────────
    public final void updateProfileHeader() {
        // Off the main thread it posts MessageActivityTask mode 5 to mainHandler and returns,
        // because the views below may only be touched on the UI thread.
        if (isUiGone()) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new MessageActivityTask(this, 5));
            return;
        }
        // Only the first whitespace-separated word of the name is shown, so "Li Wei" displays as
        // "Li"; a null name uses the anonymous_user string.
        try {
            ((TextView) binding.nameText).setText(
                    profileName == null ? getString(R.string.anonymous_user)
                            : profileName.split("\\s+")[0]);
            // A thumbnail equal to "thumb" is treated like a missing one, and both cases load
            // default_image into the Circle view.
            Object avatarSource = null;
            if (profileThumb != null && !"thumb".equals(profileThumb)) {
                avatarSource = profileThumb;
            }
            if (glideRequests != null && !isUiGone()) {
                try {
                    RequestManager rb = glideRequests;
                    Object model = avatarSource == null ? Integer.valueOf(R.drawable.default_image) : avatarSource;
                    // The request is typed as Drawable and reuses avatarRequestOptions; Glide
                    // errors are caught here so the status below still updates.
                    rb.as(Drawable.class).load(model).apply(avatarRequestOptions).into((Circle) binding.profileImage);
                } catch (Exception ignored) {}
            }
            // A null status leaves the previous text in place rather than clearing it.
            if (profileStatus != null) ((TextView) binding.statusText).setText(profileStatus);
        } catch (Exception ignored) {}
    }

    // ── Lifecycle ─────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters: the binding must exist before views are set up, and initMessageQuery runs
        // last, once both ids are known. With no signed-in user finish() is called but the method
        // goes on; the ids stay null, so the loads are skipped by isUiGone and initMessageQuery
        // returns at its null check.
        super.onCreate(savedInstanceState);
        binding = ActivityAdminMessageBinding.inflate(getLayoutInflater());
        setContentView((ConstraintLayout) binding.root);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        AccountBinding keyboard = new AccountBinding(decorView);
        */
        View keyboard = (decorView);
        // Every API branch builds a WindowInsetsControllerCompat over this window and its decor
        // view; it is used only to request dark status bar icons over the white status bar set
        // above.
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat c;
        if (sdk >= 30) {
            WindowInsetsControllerCompat api30 = new WindowInsetsControllerCompat(window, keyboard);
            c = api30;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30.window = window;
            */
        } else {
            c = sdk >= 26
                    ? new WindowInsetsControllerCompat(window, keyboard)
                    : sdk >= 23
                    ? new WindowInsetsControllerCompat(window, keyboard)
                    : new WindowInsetsControllerCompat(window, keyboard);
        }
        c.setAppearanceLightStatusBars(true);

        // Glide requests are scoped to this activity, so they follow its lifecycle, and the shared
        // avatar options become the default for all of them.
        glideRequests = Glide.with(this);
        glideRequests.applyDefaultRequestOptions(avatarRequestOptions);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        chatRepository   = new BlockChecker(this);

        if (user == null) { finish(); }
        else {
            currentUserId = user.getUid();
            // Double-checked locking on the class creates the shared RateLimiter the first time a
            // chat screen opens; later activities reuse it, so counts carry across screens.
            if (RateLimiter.instance == null) {
                synchronized (RateLimiter.class) {
                    if (RateLimiter.instance == null) {
                        RateLimiter.instance = new RateLimiter(this);
                    }
                }
            }
            rateLimiter   = RateLimiter.instance;
            otherUserId   = getIntent().getStringExtra("user_sender");

            // The progress dialog is built in code as a horizontal row of a spinner and
            // progressText, cannot be cancelled, and is shown by showProgressMessage while chat
            // deletions run.
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(50, 50, 50, 50);
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            progressText = new TextView(this);
            progressText.setPadding(30, 0, 0, 0);
            progressText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            linearLayout.addView(progressBar);
            linearLayout.addView(progressText);
            linearLayout.setGravity(16);
            progressDialog = new AlertDialog.Builder(this)
                    .setView(linearLayout).setCancelable(false).create();
        }

        // Set even when otherUserId is null; onDestroy clears it.
        activeChatUser = otherUserId;

        setSupportActionBar((Toolbar) binding.toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) { ab.setTitle(""); ab.setDisplayHomeAsUpEnabled(true); }
        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new MessageClickListener(this, 0));

        // Stacking from the end keeps the list anchored at the bottom, where the newest messages
        // of the ascending query sit.
        LinearLayoutManager layoutManager = new StableLinearLayoutManager();
        layoutManager.setStackFromEnd(true);
        ((RecyclerView) binding.messageList).setLayoutManager(layoutManager);

        // Header values from the intent are shown at once, before loadUser answers.
        profileName   = getIntent().getStringExtra("user_profile_name");
        profileThumb  = getIntent().getStringExtra("user_profile_thumb");
        profileStatus = getIntent().getStringExtra("user_profile_status");
        updateProfileHeader();
        ((ImageButton) binding.sendButton).setOnClickListener(new MessageClickListener(this, 1));
        ((ImageButton) binding.attachButton).setOnClickListener(new MessageClickListener(this, 2));

        // One listener instance serves the name, status and avatar views alike.
        MessageClickListener openProfile = new MessageClickListener(this, 3);
        ((TextView) binding.nameText).setOnClickListener(openProfile);
        ((TextView) binding.statusText).setOnClickListener(openProfile);
        ((Circle) binding.profileImage).setOnClickListener(openProfile);

        if (!isUiGone()) {
            if (otherUserId == null) {
                showToastResource(R.string.chat_enter_failed);
                finish();
            } else {
                // Loads the current user with MessageLoadCallback mode 0 and the peer with
                // MessageSendCallback mode 0; when the intent lacked a name or thumbnail, mode 8
                // is also scheduled 5,000 ms later and kept in pendingRetry.
                chatRepository.loadUser(currentUserId, new MessageLoadCallback(this, 0));
                if (profileName == null || profileThumb == null) {
                    pendingRetry = new MessageActivityTask(this, 8);
                    mainHandler.postDelayed(pendingRetry, 5000L);
                }
                chatRepository.loadUser(otherUserId, new MessageSendCallback(this, 0));
            }
        }
        initMessageQuery();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is kept in optionsMenu until onDestroy; the posted runnable carries
        // isBlockedByMe as it stands now, as in updateBlockState.
        getMenuInflater().inflate(R.menu.menu_chat_options, menu);
        optionsMenu = menu;
        final boolean blocked = isBlockedByMe;
        mainHandler.post(new DeferredActionRunnable(this, blocked, 4));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both delete actions show the reloading text and hand a PageLoadTask to the repository
        // executor; they differ in id order, the boolean flag and the callback, with the receiver
        // variant passing otherUserId first.
        if (id == R.id.action_delete_sender_chats) {
            showProgressMessage(getString(R.string.chat_reloading));
            BlockChecker repo = chatRepository;
            MessageResultCallback callback = new MessageResultCallback(this, 1);
            repo.executor.execute(new PageLoadTask(repo, currentUserId, otherUserId,
                    true, callback, 1), 5);
            return true;
        }
        if (id == R.id.action_delete_receiver_chats) {
            showProgressMessage(getString(R.string.chat_reloading));
            BlockChecker repo = chatRepository;
            MessageLoadCallback callback = new MessageLoadCallback(this, 1);
            repo.executor.execute(new PageLoadTask(repo, otherUserId, currentUserId,
                    false, callback, 1), 5);
            return true;
        }
        // Toggles the block: when isBlockedByMe is true the users/{me}/block/{other} document is
        // deleted, otherwise it is created with an empty map, and results go to mode-specific
        // callbacks. The flag itself is not changed here, and with no peer id the item is still
        // consumed.
        if (id == R.id.action_block) {
            final String me = currentUserId, other = otherUserId;
            if (other != null) {
                if (isBlockedByMe) {
                    MessageResultCallback callback = new MessageResultCallback(this, 2);
                    chatRepository.firestore.collection("users").document(me)
                            .collection("block").document(other).delete()
                            .addOnSuccessListener(new SuccessCallback(callback, 1))
                            .addOnFailureListener(new FailureCallback(callback, 1));
                } else {
                    MessageSendCallback callback = new MessageSendCallback(this, 1);
                    chatRepository.firestore.collection("users").document(me)
                            .collection("block").document(other).set(new HashMap<>())
                            .addOnSuccessListener(new SuccessCallback(callback, 0))
                            .addOnFailureListener(new FailureCallback(callback, 0));
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every start, so block state is rechecked each time the screen becomes visible;
     * missing ids end the activity with a toast.
     */
    @Override public final void onStart() {
        super.onStart();
        if (currentUserId == null || otherUserId == null) {
            showToastResource(R.string.chat_peer_missing);
            finish();
        } else checkBlockStatus();
    }

    /**
     * Restarts the adapter if it stopped listening, replaces the peer profile listener, queues a
     * PageLoadTask with mode 2 and asks the ad loader to load with MessageActivityTask mode 6 as
     * its callback.
     */
    @Override public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
        if (messageAdapter != null && !messageAdapter.loading.get()) {
            try { messageAdapter.startListening(); }
            catch (Exception e) { mainHandler.post(new MessageActivityTask(this, 0)); }
        }
        BlockChecker repo = chatRepository;
        MessageLoadCallback profileCallback = new MessageLoadCallback(this, 2);
        // Removing the old registration first keeps repeated resumes from stacking snapshot
        // listeners on users/{other}; onPause removes it too.
        ListenerRegistration registration = repo.profileListener;
        if (registration != null) registration.remove();
        repo.profileListener = repo.firestore.collection("users").document(otherUserId)
                .addSnapshotListener(new ProfileSnapshotListener(repo, profileCallback));
        chatRepository.executor.execute(new PageLoadTask(chatRepository, currentUserId, otherUserId, 2), 5);
        ExecutorService executor = AdLoader.executor;
        AdLoader gateway = AdConfigHolder.loader;
        gateway.load(this, chatRepository.firestore, currentUserId,
                new MessageActivityTask(this, 6));
        // The premium overlay appears with chance 2 in 5 (1 in 5 when throttled), only for users
        // neither ad-free nor suppressed, and only while Animations.shown is false; the flag is
        // set before building, so later resumes in the same process skip this block while it stays
        // true.
        if (!gateway.isAdFree() && !gateway.isAdSuppressed()
                && ThreadLocalRandom.current().nextInt(5) < (gateway.isThrottled() ? 1 : 2)
                && !Animations.shown) {
            Animations.shown = true;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float d = dm.density; int w = dm.widthPixels, h = dm.heightPixels;
            boolean land = w > h;
            // Sizes follow screen height in dp: below 500 is small (scale 0.65), below 650 medium
            // (0.8), above 800 large (1.1), otherwise 1.0. A 1920 px screen at density 3 is 640
            // dp, medium, so the outer padding pao is (int)(16*3*0.8) = 38 px.
            float dpH = h / d;
            boolean sm = dpH < 500, med = dpH < 650, lg = dpH > 800;
            float s = sm ? 0.65f : med ? 0.8f : lg ? 1.1f : 1.0f;
            int pao = (int)(16*d*s), pav = (int)(12*d*s), mao = (int)(8*d*s);
            int mav = (int)(6*d*s), mas = (int)(4*d*s);
            // Landscape cards take 60% of the width capped at 400 dp, so 2400 px at density 3
            // gives min(1440, 1200) = 1200 px; portrait uses a fixed dp width per size class. mcc
            // is the screen height minus 48 dp, and landscape gives the scroll area mcc - ch.
            int cw = land ? Math.min((int)(w*0.6f),(int)(400*d)) : (int)((sm?260:med?290:lg?340:320)*d);
            int ch = land ? (int)(52*d) : (int)((sm?85:med?90:lg?140:120)*d);
            int mcc = (int)(h-48*d);
            float vi = land ? 18 : sm ? 22 : med ? 40 : lg ? 64 : 56;
            float vt = land ? 8  : sm ? 10 : med ? 12 : lg ? 18 : 15;
            float tt = sm ? 15 : med ? 18 : lg ? 26 : 22;
            float st = sm ? 10 : med ? 11 : lg ? 14 : 12;
            float it = sm ? 11 : med ? 13 : lg ? 17 : 15;
            float bt = sm ? 13 : med ? 14 : lg ? 18 : 16;
            // The overlay fills the window with a dark translucent background and is clickable, so
            // touches do not reach the chat beneath; it starts fully transparent and fades in.
            FrameLayout ov = new FrameLayout(this);
            ov.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
            ov.setBackgroundColor(0xE0000000); ov.setClickable(true);
            ov.setFocusable(true); ov.setAlpha(0f);
            ov.addView(new ActivityMainBinding(this));
            LinearLayout card = new LinearLayout(this);
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(cw,-2);
            cp.gravity = 17; card.setLayoutParams(cp);
            card.setOrientation(1); card.setBackgroundColor(0xFFFFFFFF);
            card.setElevation(32*d);
            card.setOutlineProvider(ViewOutlineProvider.BACKGROUND); card.setClipToOutline(true);
            LinearLayout ot = new LinearLayout(this);
            ot.setLayoutParams(new LinearLayout.LayoutParams(-1,ch));
            ot.setOrientation(1); ot.setGravity(17);
            // The header and button gradients and the ripple color are cached in static Animations
            // fields and reused by later overlays; the button's corner radius uses the density at
            // first creation.
            if (Animations.headerGradient == null) Animations.headerGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{0xFFFFD700,0xFFFFA500,0xFFFF6347,0xFF9C27B0});
            ot.setBackground(Animations.headerGradient);
            TextView ci = new TextView(this); ci.setText("👑"); ci.setTextSize(2,vi); ci.setGravity(17); ot.addView(ci);
            if (!land) {
                TextView vipT = new TextView(this); vipT.setText("⭐ VIP ⭐");
                vipT.setTextColor(0xFFFFFFFF); vipT.setTextSize(2,vt); vipT.setTypeface(null,1); vipT.setGravity(17);
                LinearLayout.LayoutParams vp2 = new LinearLayout.LayoutParams(-2,-2);
                vp2.topMargin = mas; vipT.setLayoutParams(vp2); ot.addView(vipT);
                new ReportedPostsLoader(vipT, 1);
            }
            card.addView(ot);
            ScrollView sv = new ScrollView(this);
            sv.setLayoutParams(new LinearLayout.LayoutParams(-1, land?(mcc-ch):-2));
            sv.setFillViewport(true); sv.setVerticalScrollBarEnabled(false);
            LinearLayout cc = new LinearLayout(this);
            cc.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
            cc.setOrientation(1); cc.setPadding(pao,pav,pao,pav); cc.setGravity(1);
            TextView ti = new TextView(this); ti.setText(R.string.premium_title);
            ti.setTextColor(0xFF1A1A1A); ti.setTextSize(2,tt); ti.setTypeface(null,1); ti.setGravity(17); cc.addView(ti);
            TextView su = new TextView(this); su.setText(R.string.premium_subtitle);
            su.setTextColor(0xFF616161); su.setTextSize(2,st); su.setGravity(17);
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-2,-2);
            sp.topMargin = mas; sp.bottomMargin = mao; su.setLayoutParams(sp); cc.addView(su);
            // feats, feats2 and feats3 run in parallel by index: each row pairs a string with its
            // start icon, and rows 0 and 7 are tinted on API 23 and up.
            int[] feats = {R.string.feature_ad_free,R.string.feature_vip_badge,
                    R.string.feature_no_ads,R.string.feature_no_interruptions,
                    R.string.feature_unlimited_messages,R.string.feature_priority_support,
                    R.string.feature_exclusive_content,R.string.feature_premium_crown};
            int[] feats2 = {R.drawable.ic_ad_free,R.drawable.ic_vip_badge,R.drawable.ic_no_ads,
                    R.drawable.ic_no_interruptions,R.drawable.ic_unlimited_messages,
                    R.drawable.ic_priority_support,R.drawable.ic_exclusive_content,
                    R.drawable.ic_premium_crown};
            TextView[] feats3 = new TextView[8];
            for (int i = 0; i < 8; i++) {
                TextView fi = new TextView(this); fi.setText(feats[i]);
                fi.setTextColor(0xFF212121); fi.setTextSize(2,it); fi.setTypeface(null,1); fi.setGravity(8388627);
                fi.setCompoundDrawablesRelativeWithIntrinsicBounds(feats2[i],0,0,0);
                fi.setCompoundDrawablePadding(mao);
                if ((i==0||i==7)&&Build.VERSION.SDK_INT>=23) { Drawable dr=fi.getCompoundDrawablesRelative()[0]; if(dr!=null) dr.setTint(0xFFFF9800); }
                LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(-1,-2);
                // Each row starts invisible and 50 dp to the left; the loop further down animates
                // it in.
                fp.topMargin = mav; fi.setLayoutParams(fp); fi.setAlpha(0f); fi.setTranslationX(-50*d);
                cc.addView(fi); feats3[i] = fi;
            }
            TextView mb = new TextView(this); mb.setText(getString(R.string.premium_join_button));
            mb.setTextColor(0xFFFFFFFF); mb.setTextSize(2,bt); mb.setTypeface(null,1); mb.setGravity(17);
            mb.setPadding(0,pav,0,pav); mb.setClickable(true); mb.setFocusable(true);
            if (Animations.buttonGradient == null) {
                Animations.buttonGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{0xFF9C27B0,0xFF673AB7,0xFF3F51B5});
                Animations.buttonGradient.setCornerRadius(12*d);
            }
            mb.setBackground(Animations.buttonGradient);
            if (Build.VERSION.SDK_INT >= 23) {
                if (Animations.rippleColor == null) Animations.rippleColor = ColorStateList.valueOf(0x40FFFFFF);
                mb.setForeground(new RippleDrawable(Animations.rippleColor,null,null));
            }
            LinearLayout.LayoutParams mbp = new LinearLayout.LayoutParams(-1,-2);
            mbp.topMargin = pav; mb.setLayoutParams(mbp); cc.addView(mb);
            TextView cl = new TextView(this); cl.setText(R.string.premium_later_button);
            cl.setTextColor(0xFF9E9E9E); cl.setTextSize(2,st); cl.setGravity(17);
            cl.setPadding(0,mao,0,mas); cl.setClickable(true); cl.setFocusable(true);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1,-2);
            clp.topMargin = mas; cl.setLayoutParams(clp); cc.addView(cl);
            sv.addView(cc); card.addView(sv); ov.addView(card);
            // In portrait the card's final sizing is left to a RangeLoadTask posted to the card
            // with the height cap, scroll view and header height; landscape already fixed the
            // scroll height above.
            if (!land) card.post(new RangeLoadTask(card, mcc, sv, ch));
            ov.setTranslationZ(16*d);
            ((ViewGroup)getWindow().getDecorView()).addView(ov); ov.bringToFront();
            // The card animates on a hardware layer from half size, transparent and tilted -5
            // degrees to normal over 500 ms while the overlay fades in over 300 ms; TaskRunnable
            // mode 9 runs when the card animation ends.
            card.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            card.setScaleX(0.5f); card.setScaleY(0.5f); card.setAlpha(0f); card.setRotation(-5f);
            ov.animate().alpha(1f).setDuration(300).start();
            card.animate().scaleX(1f).scaleY(1f).alpha(1f).rotation(0f).setDuration(500)
                    .setInterpolator(Animations.cardInterpolator)
                    .withEndAction(new TaskRunnable(card, 9)).start();
            new PostImageLoader(ci); new ReportedPostsLoader(mb, 0);
            // Rows enter one after another: row i starts at 500 + 100*i ms and lasts 400 ms, so
            // the first begins as the card finishes and the eighth ends at 1,600 ms.
            for (int i = 0; i < 8; i++)
                feats3[i].animate().alpha(1f).translationX(0f).setStartDelay(500+i*100L)
                        .setDuration(400).setInterpolator(Animations.itemInterpolator).start();
            // The join button, the later button and the overlay each get their own close handler;
            // the card's listener consumes taps on the card so they do not reach the overlay's
            // listener.
            mb.setOnClickListener(new DialogCloseListener(ov, 0));
            cl.setOnClickListener(new ChangeEntry(ov, 0));
            ov.setOnClickListener(new ChangeEntry(ov, 1));
            card.setOnClickListener(new TagClickListener(2));
        }
    }

    /**
     * Marks the app as not in the foreground and removes and nulls the profile registration, so
     * the next onResume starts with none.
     */
    @Override public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
        BlockChecker repo = chatRepository;
        ListenerRegistration registration = repo.profileListener;
        if (registration != null) {
            registration.remove();
            repo.profileListener = null;
        }
    }

    /**
     * Releases in an order that keeps callbacks off dead views: stop and detach the adapter, drop
     * every pending main-thread callback (retries included), cancel unfinished uploads, then drop
     * the repository, the Glide target and the view references.
     */
    @Override public final void onDestroy() {
        super.onDestroy();
        activeChatUser  = null;
        messagesLoaded  = false;

        if (messageAdapter != null) {
            try {
                if (messageAdapter.loading.get()) messageAdapter.stopListening();
            } catch (Exception ignored) {}
        }
        try { ((RecyclerView) binding.messageList).setAdapter(null); } catch (Exception ignored) {}
        mainHandler.removeCallbacksAndMessages(null);
        ArrayList<com.google.firebase.storage.UploadTask> tasks =
                (ArrayList<com.google.firebase.storage.UploadTask>) chatRepository.uploads.tasks;
        // Only tasks not yet complete are cancelled; the list is emptied either way.
        for (com.google.firebase.storage.UploadTask task : tasks) {
            if (!task.isComplete()) {
                task.cancel();
            }
        }
        tasks.clear();
        chatRepository = null;

        RequestManager rm = glideRequests;
        // Clearing the Circle target cancels any pending avatar load before the binding is
        // released below.
        if (rm != null && binding != null) rm.clear((Circle) binding.profileImage);
        glideRequests = null;

        // Runs after removeCallbacksAndMessages, so a dismissal it posts is not removed by that
        // call.
        dismissProgressDialog();
        binding = null; optionsMenu = null; progressDialog = null; messagesQuery = null;
    }

    // ── Memory management ─────────────────────────────────────────
    @Override
    public final void onTrimMemory(int level) {
        // Passes the level to the adapter's cache and to Glide's memory cache; Glide errors are
        // ignored.
        super.onTrimMemory(level);
        if (messageAdapter != null) messageAdapter.trimCache(level);
        try { Glide.get(this).trimMemory(level); } catch (Exception ignored) {}
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Treated as the most severe trim level, so the same path releases as much as it can.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

}
