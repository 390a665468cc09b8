/*
 * Builds a screen for reporting a user, post or comment, and fills it from the launching intent's
 * extras. onCreate inflates the layout, checks that each required child view exists and builds a
 * binding, then reads "report_type" and uses its kind character to pick which extras, toolbar
 * title and description text to use. It adds one checkbox per string in a resource array; each
 * checkbox gets a ReportCheckListener that holds its option text. The toolbar navigation and the
 * submit button get ReportSubmitClickListener with modes 1 and 0, and the public fields (items,
 * text, image, user, uid, uname, uthumb, firestore) are the state those listeners can reach. The
 * pause, resume and destroy callbacks report foreground state to ActivityTracker and drop any
 * toast still shown.
 */
package com.chat.chinadating.Settings;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.ReportCheckListener;
import app.chat.handlers.ReportSubmitClickListener;

import androidx.core.content.ContextCompat;

import databinding.ActivityCommentsBinding;


import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import views.ViewFinder;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class ReportActivity extends AppCompatActivity {

    /**
     * Passed to setShowDividers, where 0 is LinearLayout.SHOW_DIVIDER_NONE, so the options list
     * draws no dividers.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Cleared in onDestroy; no method in this class adds to it, so only code holding this activity
     * can fill it.
     */
    public final HashSet<String> items = new HashSet<>(8);
    public ActivityCommentsBinding binding;
    /**
     * Which of these get set depends on kind: for 'u', user and uid both hold the "user_uid"
     * extra, and uname and uthumb stay null.
     */
    public String user, uid, image, text, uname, uthumb;
    public String reportType;
    public Intent intent;
    public char kind;
    public FirebaseFirestore firestore;
    /**
     * Weak, so this field alone does not keep a finished Toast in memory; callers must check get()
     * for null before using it.
     */
    public WeakReference<Toast> toastRef;

    /**
     * Cancels the previous toast before showing the new one, so quick repeated calls replace the
     * message on screen instead of queueing it.
     */
    public final void showToast(@StringRes final int text) {
        if (toastRef != null && toastRef.get() != null) {
            toastRef.get().cancel();
        }
        final Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toastRef = new WeakReference<>(toast);
        toast.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and not attached; the root is attached later by setContentView.
        final View view = inflater.inflate(2131493069, null, false);
        // Id of the first required child that is missing from the layout
        int missingId = 2131296398;
        // Each step sets missingId before its lookup, so if a lookup returns null, missingId names
        // that view. For example, if only the toolbar is absent, the chain stops at the innermost
        // check with missingId set to the toolbar id. The AppBarLayout is only checked for
        // presence and is not stored.
        if ((AppBarLayout) ViewBindings.findChildViewById(view, 2131296398) != null) {
            missingId = 2131296442;
            final Button button = (Button) ViewBindings.findChildViewById(view, 2131296442);
            if (button != null) {
                missingId = 2131296860;
                final LinearLayout optionsLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131296860);
                if (optionsLayout != null) {
                    missingId = 2131297412;
                    final TextView descriptionText = (TextView) ViewBindings.findChildViewById(view, 2131297412);
                    if (descriptionText != null) {
                        missingId = 2131297542;
                        final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297542);
                        if (toolbar != null) {
                            // The binding is assigned only when all five lookups succeed, so a
                            // null binding afterwards means one of them failed.
                            binding = new ActivityCommentsBinding((CoordinatorLayout) view, button,
                                    optionsLayout, descriptionText, toolbar, 17);
                        }
                    }
                }
            }
        }
        if (binding == null) {
            // Fails fast with the resource name of the missing view instead of continuing with a
            // partial binding.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(missingId)));
        }
        setContentView(view);

        final Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        // Pick the insets controller that matches the platform level
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        final AccountBinding accountBinding = new AccountBinding(window.getDecorView());
        */
        final View accountBinding = (window.getDecorView());
        final WindowInsetsControllerCompat controller;
        if (Build.VERSION.SDK_INT >= 30) {
            final WindowInsetsControllerCompat api30 = new WindowInsetsControllerCompat(window, accountBinding);
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30.window = window;
            */
            controller = api30;
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new WindowInsetsControllerCompat(window, accountBinding);
        } else if (Build.VERSION.SDK_INT >= 23) {
            controller = new WindowInsetsControllerCompat(window, accountBinding);
        } else {
            controller = new WindowInsetsControllerCompat(window, accountBinding);
        }
        // Dark status bar icons so they stay visible on the white status bar set above.
        controller.setAppearanceLightStatusBars(true);

        // The intent is kept in a field for the extras read below. The length check must come
        // before charAt(7): a 7-character value has indexes 0 to 6 only, so it ends the activity
        // instead of throwing.
        reportType = (intent = getIntent()).getStringExtra("report_type");
        if (reportType == null || reportType.length() <= 7) {
            finish();
            return;
        }
        firestore = FirebaseFirestore.getInstance();
        // The report type carries its kind at index 7
        kind = reportType.charAt(7);

        // The toolbar becomes the support action bar, so the home-as-up setting below applies to
        // it.
        setSupportActionBar((Toolbar) binding.toolbar);

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.show();
        }

        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new ReportSubmitClickListener(this, 1));
        ((LinearLayout) binding.firstView).setShowDividers(DEFAULT_VALUE);
        ((LinearLayout) binding.firstView).setClipChildren(false);

        // One checkbox per array entry, in array order; an empty array leaves the options list
        // empty.
        final String[] options = getResources().getStringArray(2130903065);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height; the same params object is shared
        // by every checkbox.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        for (final String option : options) {
            final AppCompatCheckBox check = new AppCompatCheckBox(this, null);
            check.setText(option);
            check.setTextSize(16);
            check.setLayoutParams(params);
            // The listener gets the option's text, not its position.
            check.setOnCheckedChangeListener(new ReportCheckListener(this, option));
            ((LinearLayout) binding.firstView).addView(check);
        }

        // The label lets the default case skip the title and description setup; the submit button
        // listener after the block is still attached, because finish() does not stop onCreate.
        details:
        {
            switch (kind) {
                case 'u':
                    final String fullName = intent.getStringExtra("user_name");
                    text = fullName;
                    final String userImage = intent.getStringExtra("user_thumb");
                    image = userImage;
                    final String userUid = intent.getStringExtra("user_uid");
                    user = userUid;
                    uid = userUid;
                    break;
                case 'p':
                    final String postText = intent.getStringExtra("post_texts");
                    text = postText;
                    final String postImage = intent.getStringExtra("post_image");
                    image = postImage;
                    final String postUser = intent.getStringExtra("post_user");
                    user = postUser;
                    final String postUid = intent.getStringExtra("post_uid");
                    uid = postUid;
                    final String postName = intent.getStringExtra("post_uname");
                    uname = postName;
                    final String postUthumb = intent.getStringExtra("post_uthumb");
                    uthumb = postUthumb;
                    break;
                case 'c':
                    final String commentText = intent.getStringExtra("comment_texts");
                    text = commentText;
                    final String commentUthumb = intent.getStringExtra("comment_uthumb");
                    image = commentUthumb;
                    final String commentUser = intent.getStringExtra("comment_user");
                    user = commentUser;
                    final String commentUid = intent.getStringExtra("comment_uid");
                    uid = commentUid;
                    final String commentUname = intent.getStringExtra("comment_uname");
                    uname = commentUname;
                    final String commentUthumb1 = intent.getStringExtra("comment_uthumb");
                    uthumb = commentUthumb1;
                    break;
                default:
                    finish();
                    break details;
            }

            // Only 'u', 'p' or 'c' get here, so the final branch of each conditional covers 'c'.
            final Resources resources = getResources();
            ((Toolbar) binding.toolbar).setTitle(resources.getString(kind == 'u' ? 2131886820 :
                    (kind == 'p' ? 2131886817 : 2131886813)));
            ((TextView) binding.secondView).setText(kind == 'u' ? 2131886517 :
                    (kind == 'p' ? 2131886516 : 2131886515));
        }

        ((Button) binding.button).setOnClickListener(new ReportSubmitClickListener(this, 0));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancelling here keeps a toast from this screen from staying on top of the next one.
        ActivityTracker.instance.setForeground(false);
        if (toastRef != null && toastRef.get() != null)
            toastRef.get().cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing toastRef after cancelling means a later check in showToast finds nothing to
        // cancel.
        if (toastRef != null && toastRef.get() != null) {
            toastRef.get().cancel();
            toastRef = null;
        }
        // Drops the binding, pending selections, Firestore handle and intent. The string fields
        // keep their values.
        binding = null;
        items.clear();
        firestore = null;
        intent = null;
    }
}
