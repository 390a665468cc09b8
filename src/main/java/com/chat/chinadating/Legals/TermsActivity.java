/*
 * Sets up a legal page titled with terms_activity_title: onCreate inflates its own legal-page
 * layout, binds the toolbar and web view, styles the status bar, configures the web view, then
 * requests the admin/legal Firestore document, whose success and failure go to handlers built with
 * this activity. onResume and onPause report this screen's foreground state to ActivityTracker.
 */
package com.chat.chinadating.Legals;

import app.listeners.FirestoreResultHandler;
import app.listeners.ViewClickHandler;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.FailureDispatcher;

import androidx.core.content.ContextCompat;

import bindings.LegalPageBinding;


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

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import app.legal.LegalWebViewClient;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

public final class TermsActivity extends AppCompatActivity {
    public static final int NO_VALUE = 0;
    public FirebaseFirestore firestore;
    public String url;
    public LegalPageBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is used as the binding's LinearLayout and is set as content only once
        // both children below are found.
        View view = getLayoutInflater().inflate(2131493094, null, false);
        // missingId tracks the lookup about to run, so the thrown message names the first view
        // that is absent.
        int missingId = 2131297546;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297546);
        if (toolbar != null) {
            missingId = 2131297610;
            WebView webView = (WebView) ViewBindings.findChildViewById(view, 2131297610);
            if (webView != null) {
                binding = new LegalPageBinding((LinearLayout) view, toolbar, webView);
                // A white status bar plus light-appearance status bars gives dark icons on white;
                // the controller takes the window and its decor view.
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                Window window = getWindow();
                View decorView = getWindow().getDecorView();
                /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                AccountBinding keyboard = new AccountBinding(decorView);
                */
                View keyboard = (decorView);
                int sdk = Build.VERSION.SDK_INT;
                WindowInsetsControllerCompat controller;
                if (sdk >= 30) {
                    WindowInsetsControllerCompat api30 = new WindowInsetsControllerCompat(window, keyboard);
                    controller = api30;
                    /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                    api30.window = window;
                    */
                } else {
                    controller = sdk >= 26 ? new WindowInsetsControllerCompat(window, keyboard)
                            : sdk >= 23 ? new WindowInsetsControllerCompat(window, keyboard)
                            : new WindowInsetsControllerCompat(window, keyboard);
                }
                controller.setAppearanceLightStatusBars(true);
                setContentView(binding.root);

                firestore = FirebaseFirestore.getInstance();

                // The toolbar must be installed as the action bar before the title and up arrow
                // can be set, and these steps run only when an action bar is returned.
                setSupportActionBar(binding.toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.terms_activity_title);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().show();
                }

                binding.toolbar.setNavigationOnClickListener(new ViewClickHandler(this, 20));

                WebSettings s = binding.webView.getSettings();
                // Only JavaScript is enabled; DOM storage, databases, file and content access,
                // file-URL access and geolocation are turned off, and mixed HTTP content is never
                // allowed.
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(false);
                s.setDatabaseEnabled(false);
                s.setAllowFileAccess(false);
                s.setAllowContentAccess(false);
                s.setAllowFileAccessFromFileURLs(false);
                s.setAllowUniversalAccessFromFileURLs(false);
                s.setGeolocationEnabled(false);
                s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                // Cached resources are preferred even when expired, and the network is used only
                // when nothing is cached.
                s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                // This page passes 1 to its web view client where PolicyActivity passes 0, and its
                // handlers below are built with 15 and 13 instead of 14 and 12.
                binding.webView.setWebViewClient(new LegalWebViewClient(this, 1));

                // The fetch starts only after the web view is configured, so a handler that loads
                // content into it sees these settings.
                firestore
                        .collection("admin")
                        .document("legal")
                        .get()
                        .addOnSuccessListener(new FirestoreResultHandler(this, 15))
                        .addOnFailureListener(new FailureDispatcher(this, 13));
                return;
            }
        }
        // With the toolbar present but no web view, missingId is 2131297610 and that resource's
        // name appears in the NullPointerException message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with the false in onPause so ActivityTracker sees this screen as foreground only
        // between resume and pause.
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
    }

}
