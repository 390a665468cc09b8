/*
 * Shows a user's profile screen: it loads the signed-in user and the viewed profile through
 * ProfileRepository, and fills a carousel and toolbar from a binding. An options menu lets the
 * viewer block or unblock, favourite or unfavourite, report, or unmatch that profile by writing to
 * Firestore documents under users/{currentUid} and users/{profileUid}. Menu titles follow the
 * isBlocked, isFavorites and isMatched flags, which update() applies once onCreateOptionsMenu has
 * stored the menu. Profile fields come from the shared mapData map through getMapValue, and every
 * Firestore action is refused with a toast while isOffline is set.
 */
package com.chat.chinadating.Profile;

import app.chat.handlers.ActivityTracker;

import H1.ProfileBinding;

import com.google.firebase.Timestamp;

import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;

import com.google.firebase.auth.FirebaseUser;


import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;
import com.chat.chinadating.Settings.ReportActivity;
import com.chat.chinadating.java.Carousel;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.WriteBatch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DecodeFormat;

import app.profile.tasks.CacheTask;
import app.profile.tasks.CacheTask2;
import app.profile.tasks.CommentComparator;
import app.profile.tasks.CommentsAdapter;
import app.profile.tasks.ProfileExtras;
import app.profile.tasks.ProfileRepository;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

/**
 * State here is shared between the lifecycle callbacks and the helper objects built with `this`
 * and an integer tag, so fields are public and are nulled in onDestroy.
 */
public final class ProfileActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    public ProfileRepository repository;

    public ProfileBinding binding;

    public RequestManager requestManager;

    public com.google.firebase.firestore.FirebaseFirestore firestore;

    /**
     * Listener registration removed and cleared in onDestroy, if one was set.
     */
    public com.google.firebase.firestore.ListenerRegistration profile;
    /**
     * Profile fields keyed by names such as "user_name" and "user_thumb"; null until loaded, and
     * nulled again in onDestroy.
     */
    public java.util.Map<String, Object> mapData;

    public java.util.ArrayList hierarchies;

    public String profileUid;
    public String currentUid;

    public android.view.Menu menu;
    public Carousel slider;

    /**
     * The menu actions branch on these flags: isBlocked and isFavorites pick between a delete and
     * a set, isOffline blocks every write, access makes the menu-open lookup run at most once, and
     * isMyProfile hides the per-user items.
     */
    public boolean isBlocked;
    public boolean isFavorites;
    public boolean isOffline;
    public boolean access;
    public boolean isMyProfile;
    public boolean isMatched;

    public final void update() {
        // onCreateOptionsMenu has not run yet, so there are no items to retitle; the new flags
        // still take effect because later calls read them.
        if (this.menu == null) {
            return;
        }
        this.menu.findItem(R.id.profile_block_id)
                .setTitle(getString(isBlocked ? R.string.unblock : R.string.block));
        this.menu.findItem(R.id.profile_favorites_id)
                .setTitle(getString(isFavorites ? R.string.unfavorite : R.string.favorite));
        // The unmatch item is shown only while the two users are matched.
        this.menu.findItem(R.id.profile_dislike_id)
                .setVisible(isMatched);
    }

    public final void onLoadError(final Exception e) {
        // Only a FirebaseFirestoreException with code UNAVAILABLE counts as offline; any other
        // error clears isOffline and shows the generic message.
        this.isOffline = (e instanceof com.google.firebase.firestore.FirebaseFirestoreException
                && ((com.google.firebase.firestore.FirebaseFirestoreException) e).getCode() == com.google.firebase.firestore.FirebaseFirestoreException.Code.UNAVAILABLE);
        showToast(this.isOffline ? R.string.no_connection : R.string.error_occurred);
    }

    public final void send() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MessageActivity already in the task and removes the
        // activities above it, so the chat does not stack a second time.
        startActivity(new android.content.Intent(this, com.chat.chinadating.Message.MessageActivity.class)
                .putExtra("user_sender", profileUid)
                .putExtra("user_profile_name", getMapValue("user_name"))
                .putExtra("user_profile_thumb", getMapValue("user_thumb"))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public final void showToast(final int res) {
        // Skips the toast once the activity is finishing, for example after finish() in onCreate.
        if (!isFinishing()) {
            android.widget.Toast.makeText(this, res, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the value's toString, or null when the map is not loaded or the key is absent; for
     * example a stored 25 under "user_age" gives "25".
     */
    public final String getMapValue(final String key) {
        if (mapData == null) {
            return null;
        }
        final Object object = mapData.get(key);
        return object != null ? object.toString() : null;
    }

    public final void setTextUi(final android.widget.TextView textView,
                                final String suffix,
                                final android.view.View container) {
        if (textView == null || container == null) return;
        // A suffix such as "city" reads the key "user_city".
        String key = "user_".concat(suffix);
        String value = getMapValue(key);
        int visibility = android.view.View.GONE;
        // Null and empty values both leave the visibility at GONE, so the whole container is
        // hidden instead of showing a blank label.
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
            visibility = android.view.View.VISIBLE;
        }
        container.setVisibility(visibility);
    }

    @Override
    public final void onCreate(@androidx.annotation.Nullable final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ProfileBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        // RGB_565 decoding uses 2 bytes per pixel instead of 4, disk caching is off, and encoded
        // bitmaps use quality 70; these become the defaults for every request made through this
        // manager.
        final RequestOptions opt = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.PREFER_RGB_565)
                .set(BitmapEncoder.COMPRESSION_QUALITY, 70)
                .placeholder(R.drawable.no_image)
                .centerCrop();
        final RequestManager manager = Glide.with(this);
        synchronized (manager) {
            manager.setDefaultRequestOptions(opt);
        }
        this.requestManager = manager;
        // Capacity is sized to the number of ProfileExtras keys.
        this.hierarchies = new java.util.ArrayList<>(ProfileExtras.KEYS.length);
        this.firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();

        this.repository = ProfileRepository.getInstance(this);

        // Without a signed-in user there is no uid for the Firestore paths, so the screen
        // finishes, and the isFinishing check below stops the rest of setup.
        final FirebaseUser user = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            showToast(R.string.error_occurred);
            finish();
        } else {
            this.currentUid = user.getUid();
            this.slider = binding.carousel;
            this.slider.setImageListener(new CommentComparator(this));
            // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen bounds, so the carousel
            // can run under the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setSupportActionBar(this.binding.toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            this.binding.toolbar.setNavigationOnClickListener(new CacheTask2(this, 0));

            this.binding.actionLayout.setOnClickListener(new CacheTask2(this, 1));
        }

        if (isFinishing()) {
            return;
        }

        // A missing or empty extra falls back to the signed-in user, which makes this screen show
        // the user's own profile.
        this.profileUid = getIntent().getStringExtra("user_profile_uid");
        if (this.profileUid == null || this.profileUid.isEmpty()) {
            this.profileUid = this.currentUid;
        }

        this.isMyProfile = this.profileUid.equals(this.currentUid);

        // The signed-in user's own profile is loaded only when viewing someone else, and the
        // action layout is shown only in that case.
        if (!this.isMyProfile) {
            binding.actionLayout.setVisibility(android.view.View.VISIBLE);
            this.repository.loadProfile(this.currentUid, new CommentsAdapter(this, 0));
        }

        final String profileId = this.profileUid;
        final ProfileBinding binding = this.binding;
        if (binding != null) {
            this.repository.loadProfile(profileId, new CommentsAdapter(this,2));
        }
    }

    // Loads the block and favourite state of the shown profile the first time the menu opens.
    @Override
    public final boolean onMenuOpened(final int featureId, final android.view.Menu menu) {
        // The flag is set before the connection and null checks, so later openings skip the lookup
        // even when these checks fail the first time.
        final boolean access = this.access;
        if (!isMyProfile && !access) {
            this.access = true;

            if (!this.isOffline && this.menu != null && this.currentUid != null && this.profileUid != null) {
                final com.google.firebase.firestore.DocumentReference dr = firestore.collection("users").document(currentUid);
                final com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> block = dr.collection("block").document(this.profileUid).get();
                final com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> favorites = dr.collection("favors").document(this.profileUid).get();

                // whenAllComplete finishes after both reads end, whether they succeed or fail, so
                // one listener receives both task results.
                com.google.android.gms.tasks.Tasks
                        .whenAllComplete(block, favorites)
                        .addOnCompleteListener(new com.google.firebase.storage.j_2(this, block, favorites, 4));
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@androidx.annotation.NonNull final android.view.MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.profile_dislike_id) {
            if (this.isOffline) {
                showToast(R.string.no_connection);
            } else {

                // A WriteBatch commits all four deletes together or none of them, so the two
                // users' loves, matches and likes documents cannot be left half removed.
                final com.google.firebase.firestore.WriteBatch writeBatch = firestore.batch();
                final com.google.firebase.firestore.DocumentReference uidReference = firestore.collection("users").document(currentUid);
                final com.google.firebase.firestore.DocumentReference pidReference = firestore.collection("users").document(profileUid);

                writeBatch.delete(uidReference.collection("loves").document(profileUid));
                writeBatch.delete(uidReference.collection("matches").document(profileUid));
                writeBatch.delete(pidReference.collection("matches").document(currentUid));
                writeBatch.delete(pidReference.collection("likes").document(currentUid));

                writeBatch
                        .commit()
                        .addOnCompleteListener(new CacheTask(this,5));
            }
            return true;

        } else if (itemId == R.id.profile_block_id) {
            if (this.isOffline) {
                showToast(R.string.no_connection);
            } else {
                final com.google.firebase.firestore.DocumentReference d = firestore.collection("users").document(currentUid).collection("block").document(profileUid);
                if (this.isBlocked) {
                    d.delete().addOnCompleteListener(new CacheTask(this,3));
                } else {
                    // An empty map creates the block document with no fields; only its existence
                    // is checked.
                    d.set(new java.util.HashMap<>()).addOnCompleteListener(new CacheTask(this,4));
                }
            }
            return true;

        } else if (itemId == R.id.profile_favorites_id) {
            if (this.isOffline) {
                showToast(R.string.no_connection);
            } else {
                final com.google.firebase.firestore.DocumentReference favors = firestore.collection("users").document(currentUid).collection("favors").document(profileUid);
                if (this.isFavorites) {
                    favors.delete().addOnCompleteListener(new CacheTask(this,2));
                } else {
                    // Stores the time plus the name and thumbnail known now, so a favourites list
                    // can be drawn without loading each profile; the name and thumbnail are null
                    // if mapData has not loaded yet.
                    final java.util.Map<String, Object> data = new java.util.HashMap<>(3);
                    data.put("user_favorited", Timestamp.now());
                    data.put("user_name", getMapValue("user_name"));
                    data.put("user_thumb", getMapValue("user_thumb"));
                    favors.set(data).addOnCompleteListener(new CacheTask(this,1));
                }
            }
            return true;

        } else if (itemId == R.id.profile_report_id) {
            // Reporting needs no connection check here; the report screen gets the uid, name and
            // thumbnail as extras.
            startActivity(new android.content.Intent(this, com.chat.chinadating.Settings.ReportActivity.class)
                    .putExtra("report_type", "report_user")
                    .putExtra("user_uid", profileUid)
                    .putExtra("user_thumb", getMapValue("user_thumb"))
                    .putExtra("user_name", getMapValue("user_name")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Marks the app as in the background while this screen is paused; onResume sets it back.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(@androidx.annotation.NonNull final android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        this.menu = menu;
        // On the user's own profile every per-user action is hidden, so the block, unmatch, report
        // and favourite handlers are reachable only for other profiles.
        if (this.isMyProfile) {
            this.menu.findItem(R.id.profile_block_id).setVisible(false);
            this.menu.findItem(R.id.profile_dislike_id).setVisible(false);
            this.menu.findItem(R.id.profile_report_id).setVisible(false);
            this.menu.findItem(R.id.profile_favorites_id).setVisible(false);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing the registration stops Firestore from calling back into a destroyed activity.
        if (this.profile != null) {
            this.profile.remove();
            this.profile = null;
        }
        final RequestManager manager = this.requestManager;
        if (manager != null) {
            final ProfileBinding binding = this.binding;
            if (binding != null) {
                // Clearing the carousel's Glide request cancels loads still in progress for this
                // screen.
                manager.clear(binding.carousel);
            }
        }
        // References are dropped so that views and profile data are not kept alive after
        // destruction.
        hierarchies = null;
        slider = null;
        binding = null;
        mapData = null;
    }

}
