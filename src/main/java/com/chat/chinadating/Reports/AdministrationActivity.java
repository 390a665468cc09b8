/*
 * A menu screen of five rows that builds its UI only for a signed-in FirebaseAuth user. onCreate
 * inflates the layout and checks each required child view by id in turn, throwing with the name of
 * the first one missing. It then wraps the found views in the binding and sets up the toolbar and
 * status bar. If AdminCache.isAllowed passes, the launch intents and row listeners are set up at
 * once; otherwise the content is hidden and AdminCache.requestAccess receives two runnables.
 * launchSafely checks the permission again before each start.
 */
package com.chat.chinadating.Reports;

import app.chat.handlers.AccountBinding;
import app.listeners.AdministrationClickListener;
import app.listeners.AdministrationRunnable;
import views.ViewFinder;
import app.listeners.AdminCache;
import layouts.ActivityAdministrationBinding;


import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;

import androidx.viewbinding.ViewBindings;

public final class AdministrationActivity extends AppCompatActivity {
    public static final int defaultMode = 0;
    /**
     * Assigned only when every required view is found; set back to null in onDestroy, which
     * setContentVisible checks for.
     */
    public ActivityAdministrationBinding binding;
    /**
     * The five launch intents stay null until createIntents runs, which happens only after access
     * is confirmed.
     */
    public Intent userSearchIntent;
    public Intent reportedUsersIntent;
    public Intent reportedPostsIntent;
    public Intent reportedCommentsIntent;
    public Intent supportIntent;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user the activity finishes before any layout is inflated.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            finish();
            return;
        }
        // Inflated without a parent; the root is attached only by setContentView, once every child
        // has been found.
        View view = getLayoutInflater().inflate(2131492894, null, false);
        // missingId always holds the id of the view being checked, so the exception below names
        // exactly the failed lookup. For example, if every row and label is found but the toolbar
        // lookup returns null, missingId still holds the toolbar's id.
        int missingId = 2131296399;
        // The app bar and the five TextViews are only checked for presence; the binding keeps the
        // five rows, the toolbar and the root.
        if ((AppBarLayout) ViewBindings.findChildViewById(view, 2131296399) != null) {
            missingId = 2131296861;
            LinearLayout reportedCommentsRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131296861);
            if (reportedCommentsRow != null) {
                missingId = 2131296862;
                LinearLayout reportedPostsRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131296862);
                if (reportedPostsRow != null) {
                    missingId = 2131296863;
                    LinearLayout reportedUsersRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131296863);
                    if (reportedUsersRow != null) {
                        missingId = 2131296878;
                        LinearLayout supportRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131296878);
                        if (supportRow != null) {
                            missingId = 2131296879;
                            LinearLayout userSearchRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131296879);
                            if (userSearchRow != null) {
                                missingId = 2131297460;
                                if ((TextView) ViewBindings.findChildViewById(view, 2131297460) != null) {
                                    missingId = 2131297462;
                                    if ((TextView) ViewBindings.findChildViewById(view, 2131297462) != null) {
                                        missingId = 2131297463;
                                        if ((TextView) ViewBindings.findChildViewById(view, 2131297463) != null) {
                                            missingId = 2131297478;
                                            if ((TextView) ViewBindings.findChildViewById(view, 2131297478) != null) {
                                                missingId = 2131297483;
                                                if ((TextView) ViewBindings.findChildViewById(view, 2131297483) != null) {
                                                    missingId = 2131297551;
                                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297551);
                                                    if (toolbar != null) {
                                                        CoordinatorLayout root = (CoordinatorLayout) view;
                                                        // The binding is built only after all eleven lookups
                                                        // above have succeeded.
                                                        binding = new ActivityAdministrationBinding(root,
                                                                reportedCommentsRow, reportedPostsRow, reportedUsersRow,
                                                                supportRow, userSearchRow, toolbar);
                                                        setContentView(root);
                                                        setSupportActionBar((Toolbar) binding.toolbar);
                                                        ActionBar actionBar = getSupportActionBar();
                                                        if (actionBar != null) {
                                                            actionBar.setTitle("Administration");
                                                            actionBar.setDisplayHomeAsUpEnabled(true);
                                                            actionBar.show();
                                                        }
                                                        ((Toolbar) binding.toolbar).setNavigationOnClickListener(
                                                                new AdministrationClickListener(this, 0));
                                                        // A white status bar, made readable by the
                                                        // light-status-bar appearance set below.
                                                        Window window = getWindow();
                                                        window.setStatusBarColor(
                                                                ContextCompat.getColor(this, android.R.color.white));
                                                        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                                        AccountBinding decorHelper =
                                                                new AccountBinding(window.getDecorView());
                                                        */
                                                        View decorHelper =
                                                                window.getDecorView();
                                                        // Every branch builds the same
                                                        // WindowInsetsControllerCompat; the compat class
                                                        // chooses its own implementation for the API level.
                                                        int sdkInt = Build.VERSION.SDK_INT;
                                                        WindowInsetsControllerCompat insets;
                                                        if (sdkInt >= 30) {
                                                            WindowInsetsController insetsController =
                                                                    window.getInsetsController();
                                                            WindowInsetsControllerCompat api30Insets =
                                                                    new WindowInsetsControllerCompat(window, decorHelper);
                                                            insets = api30Insets;
                                                            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                                            api30Insets.window = window;
                                                            */
                                                        } else {
                                                            insets = sdkInt >= 26 ? new WindowInsetsControllerCompat(window, decorHelper)
                                                                    : sdkInt >= 23 ? new WindowInsetsControllerCompat(window, decorHelper)
                                                                    : new WindowInsetsControllerCompat(window, decorHelper);
                                                        }
                                                        // Dark status bar icons, so they stay visible on the
                                                        // white bar.
                                                        insets.setAppearanceLightStatusBars(true);
                                                        // Rows become clickable only once access is
                                                        // confirmed. Until then the content stays hidden
                                                        // while AdminCache.requestAccess runs, with
                                                        // AdministrationRunnable kinds 0 and 1 handed to it.
                                                        if (AdminCache.isAllowed(this)) {
                                                            createIntents();
                                                            setClickListeners();
                                                        } else {
                                                            setContentVisible(false);
                                                            AdminCache.requestAccess(this,
                                                                    new AdministrationRunnable(this, 0),
                                                                    new AdministrationRunnable(this, 1));
                                                        }
                                                        // Returning here skips the exception, which is
                                                        // reached only when some lookup above came back
                                                        // null.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failed id into its resource name for the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
    public final void createIntents() {
        // FLAG_ACTIVITY_SINGLE_TOP stops repeated taps from stacking a second copy of a screen
        // that is already on top.
        userSearchIntent = new Intent(this, UserSearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reportedUsersIntent = new Intent(this, ReportedUsersActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reportedPostsIntent = new Intent(this, ReportedPostsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reportedCommentsIntent = new Intent(this, ReportedCommentsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        supportIntent = new Intent(this, SupportActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    /**
     * Listener kinds 1 to 5 go to the reported users, reported posts, reported comments, support
     * and user search rows; kind 0 is the toolbar's navigation.
     */
    public final void setClickListeners() {
        ((LinearLayout) binding.reportedUsersRow).setOnClickListener(
                new AdministrationClickListener(this, 1));
        ((LinearLayout) binding.reportedPostsRow).setOnClickListener(
                new AdministrationClickListener(this, 2));
        ((LinearLayout) binding.reportedCommentsRow).setOnClickListener(
                new AdministrationClickListener(this, 3));
        ((LinearLayout) binding.supportRow).setOnClickListener(
                new AdministrationClickListener(this, 4));
        ((LinearLayout) binding.userSearchRow).setOnClickListener(
                new AdministrationClickListener(this, 5));
    }
    public final void launchSafely(Intent intent) {
        // Permission is checked again at launch time, so it gates navigation even after the
        // listeners were attached.
        if (isFinishing() || !AdminCache.isAllowed(this)) return;
        try {
            startActivity(intent);
        } catch (Exception e) {
            // A failed start, such as an activity that cannot be found, shows a short toast from a
            // string resource instead of crashing.
            Toast.makeText(
                    this,
                    2131886897,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
    /**
     * Does nothing when the binding is null, for example before the layout is built or after
     * onDestroy.
     */
    public final void setContentVisible(boolean visible) {
        if (binding == null) return;
        final int visibility = visible ? View.VISIBLE : View.GONE;
        CoordinatorLayout coordinator = (CoordinatorLayout) binding.root;
        // Walks only the root's direct children and leaves deeper views as they are.
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            View child = coordinator.getChildAt(i);
            if (child != (Toolbar) binding.toolbar) {
                child.setVisibility(visibility);
            }
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The binding is dropped so the activity no longer holds the view tree after destruction.
        binding = null;
    }
}
