/*
 * Shows and extends the chat that one user's document holds with another user, both taken from
 * intent extras. onCreate reads the two ids and finishes at once if either is missing. Otherwise
 * it sets up Firestore, Glide, the toolbar, the click listeners and a non-cancelable loading
 * dialog, then fetches and watches the receiver's user document. onStart calls loadMessages, which
 * builds the ordered message query once and passes it to setupAdapter. The adapterReady and
 * destroyed flags and the main-looper handler keep setup to one run and stop late callbacks from
 * touching views after onDestroy.
 */
package com.chat.chinadating.Reports;

import app.chat.handlers.AccountBinding;

import app.listeners.AdminMessageClickListener;
import app.listeners.AdminMessageRunnable;
import app.listeners.AdminProfileCallback;
import app.listeners.SnapshotListener;
import admin.UserFetchListener;

import app.chat.messages.MessageAdapter;

import app.profile.tasks.ProfileRepository;

import databinding.ActivityAdminMessageBinding;
/* Library code (imports used only by the library code below): out of the build, see README.
import base.AlertDialogParams;
import views.ViewFinder;
*/
import databinding.AdminMessageBinding;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.Timestamp;

import androidx.core.view.WindowInsetsControllerCompat;

import android.content.ComponentCallbacks2;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Message.StableLinearLayoutManager;
import com.chat.chinadating.java.Circle;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdminMessageActivity extends AppCompatActivity
        implements ComponentCallbacks2 {
    /**
     * Default Glide options, applied to glideRequests in onCreate: a placeholder resource,
     * automatic disk caching, RGB_565 decoding (two bytes per pixel instead of four) and a 10000
     * ms timeout. The casts only narrow the builder's generic return type.
     */
    public static final RequestOptions imageOptions = 
            (RequestOptions) ((RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                    .placeholder(2131231076))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            .format(DecodeFormat.PREFER_RGB_565))
            .timeout(10000);
    /**
     * Null after onDestroy; isUnusable, onStop and onDestroy test it before use.
     */
    public AdminMessageBinding binding;
    public String targetUserId;
    public String receiverId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RequestManager glideRequests;
    /**
     * Set once setupAdapter has attached and started an adapter, so later calls return early; only
     * onDestroy resets it.
     */
    public final AtomicBoolean adapterReady = new AtomicBoolean(false);
    public final androidx.lifecycle.I_2 imagePicker =
            new androidx.lifecycle.I_2(this, new AccountBinding(this, 1));
    public FirebaseFirestore firestore;
    public com.google.firebase.storage.FirebaseStorage storage;
    /**
     * Registration for the receiver's user document; removed before reassignment in onCreate and
     * again in onDestroy.
     */
    public ListenerRegistration userListener;
    public MessageAdapter adapter;
    public AlertDialog loadingDialog;
    public TextView loadingText;
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set first thing in onDestroy, so isUnusable turns true before any view or field is released.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Built lazily by loadMessages and kept across calls; cleared in onDestroy.
     */
    public Query messagesQuery;
    @Override
    public final boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the back dispatcher, so it behaves exactly like a
        // back press.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
    public final boolean isUnusable() {
        // True once the binding is gone or the activity is finishing or destroyed; loadMessages
        // and setupAdapter both return early on it.
        return binding == null || isFinishing() || destroyed.get();
    }
    public final void observeReceiver() {
        // Nothing is requested unless both ids were read from the intent.
        if (targetUserId == null || receiverId == null) return;
        ProfileRepository.getInstance(this)
                .requestProfile(receiverId, new AdminProfileCallback(this));
    }
    /**
     * Runs from onStart on every start; builds the query if needed and leaves attaching the list
     * to setupAdapter.
     */
    public final void loadMessages() {
        if (isUnusable()) return;
        try {
            // Built only once, so a later call reuses it. Path:
            // users/{targetUserId}/chats/{receiverId}/chats, ordered by chat_datesent ascending.
            if (messagesQuery == null) {
                messagesQuery = firestore.collection("users")
                        .document(targetUserId)
                        .collection("chats")
                        .document(receiverId)
                        .collection("chats")
                        .orderBy("chat_datesent");
            }
            setupAdapter();
        } catch (Exception e) {
            // Any exception here schedules AdminMessageRunnable kind 0 one second later instead of
            // failing the start.
            handler.postDelayed(new AdminMessageRunnable(this, 0), 1000);
        }
    }
    public final void setupAdapter() {
        // Returns after teardown, and once an adapter is already running, so a second adapter is
        // never built on top of the first.
        if (isUnusable() || adapterReady.get()) return;
        try {
            // Swapping adapters while RecyclerView is computing layout is not allowed, so this
            // case posts runnable kind 1 for 50 ms later and returns.
            if (((RecyclerView) binding.messageList).isComputingLayout()) {
                handler.postDelayed(new AdminMessageRunnable(this, 1), 50);
                return;
            }
            // View changes must happen on the main thread; calls from any other thread post
            // runnable kind 1 to the main-looper handler instead.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(new AdminMessageRunnable(this, 1));
                return;
            }
            ((RelativeLayout) binding.messageListContainer).setVisibility(View.VISIBLE);
            ((RecyclerView) binding.messageList).setVisibility(View.VISIBLE);
            // A previous adapter that is still listening is stopped, so two listeners never feed
            // the same list.
            if (adapter != null && adapter.loading.get()) {
                try {
                    adapter.stopListening();
                } catch (Exception ignored) {}
            }
            RecyclerView.LayoutManager layoutManager = new StableLinearLayoutManager();
            ((RecyclerView) binding.messageList).setLayoutManager(layoutManager);
            MessageAdapter newAdapter =
                    new MessageAdapter(messagesQuery, this, targetUserId);
            try {
                // The reflective write of targetUserId into field d is best effort; any failure is
                // ignored and setup continues.
                Field senderIdField = MessageAdapter.class.getDeclaredField("d");
                senderIdField.setAccessible(true);
                senderIdField.set(newAdapter, targetUserId);
            } catch (Exception ignored) {}
            ((RecyclerView) binding.messageList).setAdapter(null);
            ((RecyclerView) binding.messageList).setAdapter(newAdapter);
            adapter = newAdapter;
            AdminProfileCallback adminCallback =
                    new AdminProfileCallback(this);
            // The profile callback goes to the adapter's preloader when one exists; otherwise it
            // is stored in pendingCallback.
            if (adapter.preloader != null) {
                adapter.preloader.clickListener = adminCallback;
            } else {
                adapter.pendingCallback = adminCallback;
            }
            adapter.startListening();
            // Marked ready only after startListening returns; an exception leaves the flag false
            // and posts runnable kind 0 a second later.
            adapterReady.set(true);
        } catch (Exception e) {
            handler.postDelayed(new AdminMessageRunnable(this, 0), 1000);
        }
    }
    public final void dismissLoading() {
        // The dismissal itself runs later as runnable kind 2; nothing is posted when there is no
        // dialog or the activity is finishing.
        if (loadingDialog != null && !isFinishing()) {
            handler.post(new AdminMessageRunnable(this, 2));
        }
    }
    public final void showToast(String message) {
        if (!isFinishing()) {
            try {
                // Toast failures are swallowed so showing a message cannot crash the caller.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {}
        }
    }
    public final void sendMessage(String messageText) {
        // The same summary map is merged into both users' chat documents,
        // users/{targetUserId}/chats/{receiverId} and users/{receiverId}/chats/{targetUserId}, so
        // both sides hold the same last message. Merging keeps the documents' other fields, and
        // user_unread is written as 0. Neither write is awaited, and its result is not checked.
        Map<String, Object> messageData = new HashMap<>();
        messageData.put("user_datesent", Timestamp.now());
        messageData.put("user_sender", targetUserId);
        messageData.put("user_receiver", receiverId);
        messageData.put("user_message", messageText);
        messageData.put("user_unread", 0);
        firestore.collection("users")
                .document(targetUserId)
                .collection("chats")
                .document(receiverId)
                .set(messageData, SetOptions.merge());
        firestore.collection("users")
                .document(receiverId)
                .collection("chats")
                .document(targetUserId)
                .set(messageData, SetOptions.merge());
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AdminMessageBinding.inflate(getLayoutInflater());
        setContentView((ConstraintLayout) binding.root);
        // Both ids come from intent extras; if either is absent the activity finishes before any
        // Firestore, Glide or view setup.
        targetUserId = getIntent().getStringExtra("target_user_id");
        receiverId = getIntent().getStringExtra("user_receiver");
        if (targetUserId == null || receiverId == null) {
            finish();
            return;
        }
        firestore = FirebaseFirestore.getInstance();
        storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        glideRequests = Glide.with(this);
        // Every Glide load started through glideRequests inherits imageOptions.
        glideRequests.applyDefaultRequestOptions(imageOptions);
        // A white status bar needs dark icons, which setAppearanceLightStatusBars(true) below
        // turns on.
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this, android.R.color.white));
        Window window = getWindow();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        AccountBinding decorHelper = new AccountBinding(getWindow().getDecorView());
        */
        View decorHelper = getWindow().getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insets;
        // All three branches build the same WindowInsetsControllerCompat from the window and decor
        // view; the compat class picks its own implementation for the API level.
        if (sdkInt >= 30) {
            WindowInsetsControllerCompat api30Insets = new WindowInsetsControllerCompat(
                    window, decorHelper);
            insets = api30Insets;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Insets.window = window;
            */
        } else {
            insets = sdkInt >= 26 ? new WindowInsetsControllerCompat(window, decorHelper)
                    : sdkInt >= 23 ? new WindowInsetsControllerCompat(window, decorHelper)
                    : new WindowInsetsControllerCompat(window, decorHelper);
        }
        insets.setAppearanceLightStatusBars(true);
        setSupportActionBar((Toolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new AdminMessageClickListener(this, 0));
        ((TextView) binding.titleText).setOnClickListener(new AdminMessageClickListener(this, 1));
        ((TextView) binding.subtitleText).setOnClickListener(new AdminMessageClickListener(this, 2));
        ((Circle) binding.avatarImage).setOnClickListener(new AdminMessageClickListener(this, 3));
        // The loading dialog's content is built in code: a spinner and a label side by side, with
        // 50 px padding all round and 30 px between them.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(50, 50, 50, 50);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingText = new TextView(this);
        loadingText.setText(getString(2131886775));
        loadingText.setPadding(30, 0, 0, 0);
        loadingText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(progressBar);
        layout.addView(loadingText);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setView/setCancelable): out of the build, see README.
        AlertDialogParams dialogParams = (AlertDialogParams) builder.params;
        dialogParams.view = layout;
        dialogParams.cancelable = false;
        */
        builder.setView(layout);
        // Non-cancelable, so back presses and outside taps cannot close it; it must be dismissed
        // from code.
        builder.setCancelable(false);
        loadingDialog = builder.create();
        ((ImageButton) binding.sendButton).setOnClickListener(new AdminMessageClickListener(this, 4));
        ((ImageButton) binding.attachButton).setOnClickListener(new AdminMessageClickListener(this, 5));
        // One-shot read of the receiver's user document; the snapshot listener below then delivers
        // later changes.
        firestore.collection("users")
                .document(receiverId)
                .get()
                .addOnSuccessListener(new UserFetchListener(this, 1));
        // Removing any earlier registration first keeps at most one listener on the document.
        if (userListener != null) {
            userListener.remove();
        }
        userListener = firestore.collection("users")
                .document(receiverId)
                .addSnapshotListener(new SnapshotListener(this, 1));
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Restarts listening only for an existing adapter that is not already loading, which
        // avoids a double registration; a failure posts runnable kind 0.
        if (adapter != null && !adapter.loading.get()) {
            try {
                adapter.startListening();
            } catch (Exception e) {
                handler.post(new AdminMessageRunnable(this, 0));
            }
        }
    }
    @Override
    public final void onStart() {
        super.onStart();
        if (targetUserId == null || receiverId == null) {
            showToast("Error: missing user information");
            finish();
            return;
        }
        if (!isFinishing()) {
            // Runs on every start; after the first successful setup, setupAdapter returns early
            // because adapterReady is set.
            loadMessages();
        }
    }
    @Override
    public final void onStop() {
        super.onStop();
        try {
            if (binding != null && glideRequests != null) {
                // Cancels the avatar's pending Glide load and frees its image while the activity
                // is stopped.
                glideRequests.clear((Circle) binding.avatarImage);
            }
        } catch (Exception ignored) {}
    }
    @Override
    public final void onDestroy() {
        // The flags are cleared before anything else, so any callback still in flight sees
        // isUnusable() true and cannot restart adapter setup.
        destroyed.set(true);
        adapterReady.set(false);
        if (userListener != null) {
            userListener.remove();
            userListener = null;
        }
        if (adapter != null) {
            try {
                if (adapter.loading.get()) {
                    adapter.stopListening();
                }
            } catch (Exception ignored) {}
        }
        if (binding != null) {
            // Detaching the adapter ends the RecyclerView's hold on it before the binding is
            // dropped.
            try {
                ((RecyclerView) binding.messageList).setAdapter(null);
            } catch (Exception ignored) {}
        }
        // Removes every runnable posted to the handler up to this point.
        handler.removeCallbacksAndMessages(null);
        try {
            if (glideRequests != null && binding != null) {
                glideRequests.clear((Circle) binding.avatarImage);
            }
        } catch (Exception ignored) {}
        glideRequests = null;
        messagesQuery = null;
        dismissLoading();
        loadingDialog = null;
        loadingText = null;
        binding = null;
        adapter = null;
        super.onDestroy();
    }
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (adapter != null) {
            // The adapter trims its cache at every level, while Glide's memory is trimmed only
            // from TRIM_MEMORY_MODERATE up.
            adapter.trimCache(level);
        }
        if (level >= TRIM_MEMORY_MODERATE) {
            Glide.get(this).trimMemory(level);
        }
    }
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
        if (adapter != null) {
            // A fixed level of 15 is passed because onLowMemory supplies no level of its own.
            adapter.trimCache(15);
        }
    }
}
