/*
 * Builds a support request screen for the signed-in user. onCreate inflates and checks the layout
 * the same way as the report screen, ends the activity if no Firebase user is signed in or the
 * topic array is empty, and otherwise stores the user's uid and the "user_name" extra. It adds one
 * checkbox per topic string, each with a SupportCheckListener that holds the topic index. The
 * toolbar navigation and the send button get SupportClickListener with modes 0 and 1. The public
 * fields (checkedItems, sending, firestore, uid, items, userName, supportInfo) are the state those
 * listeners can reach.
 */
package com.chat.chinadating.Settings;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.SupportCheckListener;
import app.chat.handlers.SupportClickListener;

import androidx.core.content.ContextCompat;

import databinding.ActivityCommentsBinding;


import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.appcompat.widget.AppCompatCheckBox;

import views.ViewFinder;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class SupportActivity extends AppCompatActivity {

    /**
     * Used only to give sending its start value: FLAG != 0 is false.
     */
    public static final int FLAG = 0;
    /**
     * Keyed by int, which fits the topic indexes handed to each checkbox listener. No method in
     * this class writes to it.
     */
    public final SparseBooleanArray checkedItems = new SparseBooleanArray();
    public final AtomicBoolean sending = new AtomicBoolean(FLAG != 0);
    public ActivityCommentsBinding binding;
    public FirebaseFirestore firestore;
    /**
     * These start as empty strings; userName becomes null in onCreate if the intent has no
     * "user_name" extra.
     */
    public String uid = "";
    public String[] items;
    public String userName = "";
    public String supportInfo = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(2131493089, null, false);
        // Id of the first required child that is missing from the layout
        int missingId = 2131296398;
        // Same missingId chain as the report screen: each id is stored before its lookup so the
        // exception names the first view not found. The TextView is only checked for presence and
        // is not kept.
        if ((AppBarLayout) ViewBindings.findChildViewById(view, 2131296398) != null) {
            missingId = 2131296453;
            final Button button = (Button) ViewBindings.findChildViewById(view, 2131296453);
            if (button != null) {
                missingId = 2131296626;
                final EditText editText = (EditText) ViewBindings.findChildViewById(view, 2131296626);
                if (editText != null) {
                    missingId = 2131296877;
                    final LinearLayout optionsLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131296877);
                    if (optionsLayout != null) {
                        missingId = 2131297477;
                        if ((TextView) ViewBindings.findChildViewById(view, 2131297477) != null) {
                            missingId = 2131297545;
                            final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297545);
                            if (toolbar != null) {
                                binding = new ActivityCommentsBinding((CoordinatorLayout) view, button,
                                        editText, optionsLayout, toolbar, 20);
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            // Fails fast with the missing view's resource name instead of continuing with a null
            // binding.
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
        // Dark status bar icons so they stay visible on the white status bar.
        controller.setAppearanceLightStatusBars(true);

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no uid, so the screen closes before any topics or
        // listeners are set up.
        if (user == null) {
            finish();
            return;
        }
        uid = user.getUid();
        userName = this.getIntent().getStringExtra("user_name");

        firestore = FirebaseFirestore.getInstance();
        items = getResources().getStringArray(2130903066);

        // With no topics the screen has nothing to offer and closes; the toolbar and button are
        // never wired.
        if (items.length == 0) {
            finish();
            return;
        }

        setSupportActionBar((Toolbar) binding.toolbar);

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The title is set on the action bar after setSupportActionBar, which is why the null
            // check on the bar comes first.
            bar.setTitle(2131886685);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new SupportClickListener(this, 0));

        final Context context = this;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Walks every topic in array order. The index is copied to a final local so each listener
        // keeps its own position.
        for (
                int c = 0;
                c < items.length;
                c = c + 1) {
            final int x = c;
            final AppCompatCheckBox check = new AppCompatCheckBox(context, null);
            check.setText(items[x]);
            check.setTextSize(16);
            check.setOnCheckedChangeListener(new SupportCheckListener(this, x));
            ((LinearLayout) binding.secondView).addView(check, params);
        }
        ((Button) binding.button).setOnClickListener(new SupportClickListener(this, 1));
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the binding is released; checkedItems, the sending flag and the string fields
        // remain on the instance.
        binding = null;
    }
}
