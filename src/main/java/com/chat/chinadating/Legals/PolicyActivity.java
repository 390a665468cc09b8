package com.chat.chinadating.Legals;

import app.listeners.FirestoreResultHandler;
import app.listeners.ViewClickHandler;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.FailureDispatcher;

import compat.ColorCompat;

import bindings.LegalPageBinding;

import insets.Api23InsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;
import insets.LegacyInsetsController;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.chat.chinadating.R;

import com.google.firebase.firestore.FirebaseFirestore;

import controllers.InsetsController;

import base.ActionHolder;

import app.legal.LegalWebViewClient;

import views.ViewFinder;

public final class PolicyActivity extends ActionHolder {
    public static final int NO_VALUE = 0;
    public FirebaseFirestore firestore;
    public String url;
    public LegalPageBinding binding;

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        View view = getLayoutInflater().inflate(2131493041, null, false);
        int missingId = 2131297538;
        Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, 2131297538);
        if (toolbar != null) {
            missingId = 2131297609;
            WebView webView = (WebView) ViewFinder.findChildViewById(view, 2131297609);
            if (webView != null) {
                binding = new LegalPageBinding((LinearLayout) view, toolbar, webView);
                getWindow().setStatusBarColor(ColorCompat.getColor(this, android.R.color.white));
                Window window = getWindow();
                View decorView = getWindow().getDecorView();
                AccountBinding keyboard = new AccountBinding(decorView);
                int sdk = Build.VERSION.SDK_INT;
                InsetsController controller;
                if (sdk >= 30) {
                    Api30InsetsController api30 = new Api30InsetsController(window.getInsetsController(), keyboard);
                    controller = api30;
                    api30.window = window;
                } else {
                    controller = sdk >= 26 ? new Api26InsetsController(window, keyboard)
                            : sdk >= 23 ? new Api23InsetsController(window, keyboard)
                            : new LegacyInsetsController(window, keyboard);
                }
                controller.setAppearanceLightStatusBars(true);
                setContentView(binding.root);

                firestore = FirebaseFirestore.getInstance();

                setSupportActionBar(binding.toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.policy_activity_title);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().show();
                }

                binding.toolbar.setNavigationOnClickListener(new ViewClickHandler(this, 19));

                WebSettings s = binding.webView.getSettings();
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(false);
                s.setDatabaseEnabled(false);
                s.setAllowFileAccess(false);
                s.setAllowContentAccess(false);
                s.setAllowFileAccessFromFileURLs(false);
                s.setAllowUniversalAccessFromFileURLs(false);
                s.setGeolocationEnabled(false);
                s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                binding.webView.setWebViewClient(new LegalWebViewClient(this, 0));

                firestore
                        .collection("admin")
                        .document("legal")
                        .get()
                        .addOnSuccessListener(new FirestoreResultHandler(this, 14))
                        .addOnFailureListener(new FailureDispatcher(this, 12));
                return;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.INSTANCE.setForeground(true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.INSTANCE.setForeground(false);
    }

}
