package com.chat.chinadating.Settings;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.SupportCheckListener;
import app.chat.handlers.SupportClickListener;

import color.ColorCompat;

import databinding.ActivityCommentsBinding;

import compat.Api23InsetsController;
import compat.Api26InsetsController;
import compat.Api30InsetsController;
import compat.LegacyInsetsController;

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

import insets.InsetsController;

import base.ActionHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import popup.ChangeEntry;

import views.ViewFinder;

public final class SupportActivity extends ActionHolder {

    public static final int DEFAULT_VALUE = 0;
    public final SparseBooleanArray checked = new SparseBooleanArray();
    public final AtomicBoolean busy = new AtomicBoolean(DEFAULT_VALUE != 0);
    public ActivityCommentsBinding binding;
    public FirebaseFirestore firestore;
    public String uid = "";
    public String[] items;
    public String userName = "";
    public String extra = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(2131493089, null, false);
        // Id of the first required child that is missing from the layout
        int missingId = 2131296398;
        if ((AppBarLayout) ViewFinder.findChildViewById(view, 2131296398) != null) {
            missingId = 2131296453;
            final Button button = (Button) ViewFinder.findChildViewById(view, 2131296453);
            if (button != null) {
                missingId = 2131296626;
                final EditText editText = (EditText) ViewFinder.findChildViewById(view, 2131296626);
                if (editText != null) {
                    missingId = 2131296877;
                    final LinearLayout optionsLayout = (LinearLayout) ViewFinder.findChildViewById(view, 2131296877);
                    if (optionsLayout != null) {
                        missingId = 2131297477;
                        if ((TextView) ViewFinder.findChildViewById(view, 2131297477) != null) {
                            missingId = 2131297545;
                            final Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, 2131297545);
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
            throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(missingId)));
        }
        setContentView(view);

        final Window window = getWindow();
        window.setStatusBarColor(ColorCompat.getColor(this, android.R.color.white));

        // Pick the insets controller that matches the platform level
        final AccountBinding accountBinding = new AccountBinding(window.getDecorView());
        final InsetsController controller;
        if (Build.VERSION.SDK_INT >= 30) {
            final Api30InsetsController api30 = new Api30InsetsController(window.getInsetsController(), accountBinding);
            api30.window = window;
            controller = api30;
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new Api26InsetsController(window, accountBinding);
        } else if (Build.VERSION.SDK_INT >= 23) {
            controller = new Api23InsetsController(window, accountBinding);
        } else {
            controller = new LegacyInsetsController(window, accountBinding);
        }
        controller.setLightStatusBars(true);

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        uid = user.getUid();
        userName = this.getIntent().getStringExtra("user_name");

        firestore = FirebaseFirestore.getInstance();
        items = getResources().getStringArray(2130903066);

        if (items.length == 0) {
            finish();
            return;
        }

        setSupportActionBar((Toolbar) binding.toolbar);

        final ViewFinder bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(2131886685);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new SupportClickListener(this, 0));

        final Context context = this;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        for (
                int c = 0;
                c < items.length;
                c = c + 1) {
            final int x = c;
            final ChangeEntry check = new ChangeEntry(context, null);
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
        ActivityTracker.instance.setActive(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setActive(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
