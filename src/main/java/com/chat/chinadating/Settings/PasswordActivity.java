/*
 * Runs the password screen for the signed-in Firebase user: it binds three password inputs, a save
 * button and a toolbar, and it finishes at once when no user is signed in. onCreate records the
 * user's uid, the email passed in the intent, whether the account has a "google.com" provider and
 * whether a password extra was supplied. It hides the current-password field for Google accounts
 * without a password. Text changes in the new and repeat fields go to one shared InputWatcher, and
 * the save button starts disabled and hands clicks to an ImageErrorListener. Prompt and message
 * strings are read from resources once into fields, and any showing progress dialog is dismissed
 * on destroy.
 */
package com.chat.chinadating.Settings;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import handlers.ImageErrorListener;
import app.chat.handlers.InputWatcher;

import app.listeners.PageCursor;

import bindings.ActivityBinding;

import androidx.core.content.ContextCompat;


import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;


import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.concurrent.Executor;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class PasswordActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 0;
    /**
     * Shared tracker singleton. Foreground is reported on resume and cleared on pause.
     */
    public final ActivityTracker systemBars = ActivityTracker.instance;
    /**
     * The shared AsyncTask thread pool, kept for work that must run off the main thread.
     */
    public final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed. AndroidX requires result launchers to be registered before the activity reaches
     * STARTED. Results are delivered to a PageCursor in mode 8.
     */
    public final ActivityResultLauncher reauthLauncher = (ActivityResultLauncher) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PageCursor(this, 8));
    public FirebaseUser currentUser;
    public boolean isGoogleUser;
    /**
     * True when the starting intent carries a non-empty "user_epass" extra. A missing extra counts
     * as no password.
     */
    public boolean hasPassword;
    public String userUid;
    /**
     * Taken from the "user_email" intent extra, and null when that extra is absent.
     */
    public String userEmail;
    public String emailPrompt;
    public String passwordPrompt;
    public String successMessage;
    public String errorMessage;
    public AlertDialog progressDialog;
    public ActivityBinding binding;
    /**
     * Volatile so a write from another thread is visible here. It is nulled in onDestroy.
     */
    public volatile FirebaseFirestore firestore;

    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel. Example: 16
     * dp at density 2.75 gives 44.0, returned as 44; 10 dp at density 1.5 gives 15.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so it can be called on any path,
     * including onDestroy.
     */
    public final void dismissDialog() {
        if (this.progressDialog != null && ((Dialog) this.progressDialog).isShowing()) {
            ((Dialog) this.progressDialog).dismiss();
        }

    }

    public final void showToast(int message) {
        // Duration 0 is Toast.LENGTH_SHORT, and the int argument is a string resource id.
        Toast.makeText(this, message, 0).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = this.getLayoutInflater().inflate(2131493036, null, false);
        // i tracks the id of the lookup in progress, so a failure names the missing view in the
        // exception at the end.
        int i = 2131296398;
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(inflate, 2131296398);
        if (appBar != null) {
            i = 2131296441;
            Button saveButton = (Button) ViewBindings.findChildViewById(inflate, 2131296441);
            if (saveButton != null) {
                i = 2131296617;
                TextInputEditText firstInput = (TextInputEditText) ViewBindings.findChildViewById(inflate, 2131296617);
                if (firstInput != null) {
                    i = 2131296618;
                    TextInputEditText secondInput = (TextInputEditText) ViewBindings.findChildViewById(inflate, 2131296618);
                    if (secondInput != null) {
                        i = 2131296619;
                        TextInputEditText thirdInput = (TextInputEditText) ViewBindings.findChildViewById(inflate, 2131296619);
                        if (thirdInput != null) {
                            i = 2131297367;
                            TextView infoText = (TextView) ViewBindings.findChildViewById(inflate, 2131297367);
                            if (infoText != null) {
                                i = 2131297537;
                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, 2131297537);
                                if (toolbar != null) {
                                    CoordinatorLayout root = (CoordinatorLayout) inflate;
                                    // Built only when every required view exists.
                                    this.binding = new ActivityBinding(root, saveButton, firstInput, secondInput, thirdInput, toolbar, 7);
                                    this.setContentView(root);
                                    Window window = this.getWindow();
                                    window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                    View decorView = window.getDecorView();
                                    /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                    AccountBinding decorBinding = new AccountBinding(decorView);
                                    */
                                    View decorBinding = (decorView);
                                    WindowInsetsControllerCompat insetsController;
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        WindowInsetsController platformController = window.getInsetsController();
                                        WindowInsetsControllerCompat api30InsetsController = new WindowInsetsControllerCompat(window, decorBinding);
                                        insetsController = api30InsetsController;
                                        /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                        api30InsetsController.window = window;
                                        */
                                    } else if (Build.VERSION.SDK_INT >= 26) {
                                        insetsController = new WindowInsetsControllerCompat(window, decorBinding);
                                    } else {
                                        insetsController = Build.VERSION.SDK_INT >= 23 ? new WindowInsetsControllerCompat(window, decorBinding) : new WindowInsetsControllerCompat(window, decorBinding);
                                    }

                                    insetsController.setAppearanceLightStatusBars(true);
                                    // The toolbar becomes the action bar before the title and up
                                    // arrow are set. The navigation click listener is attached
                                    // only when an action bar is returned.
                                    this.setSupportActionBar((Toolbar) this.binding.toolbar);
                                    ActionBar actionBar = this.getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setTitle(2131886733);
                                        actionBar.setDisplayHomeAsUpEnabled(true);
                                        ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(new ImageErrorListener(this, 0));
                                    }

                                    this.currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                    // Without a signed-in user the screen closes immediately,
                                    // before any intent extras are read or inputs are wired.
                                    if (this.currentUser == null) {
                                        this.finish();
                                        return;
                                    }

                                    this.userUid = this.currentUser.getUid();
                                    Intent intent = this.getIntent();
                                    this.userEmail = intent.getStringExtra("user_email");
                                    // The user is fetched again from FirebaseAuth, and a null user
                                    // counts as not Google.
                                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                    boolean google;
                                    if (user != null) {
                                        // Scans the provider list for the first "google.com"
                                        // provider id and stops there; reaching the end gives
                                        // false. Example: providers [password, google.com] give
                                        // true, and [password] alone gives false.
                                        Iterator providers = user.getProviderData().iterator();

                                        while (true) {
                                            if (providers.hasNext()) {
                                                UserInfo provider = (UserInfo) providers.next();
                                                if (!"google.com".equals(provider.getProviderId())) {
                                                    continue;
                                                }

                                                google = true;
                                                break;
                                            }

                                            google = false;
                                            break;
                                        }
                                    } else {
                                        google = false;
                                    }

                                    this.isGoogleUser = google;
                                    // TextUtils.isEmpty treats null and "" alike, so an absent
                                    // extra means no password.
                                    this.hasPassword = !TextUtils.isEmpty(intent.getStringExtra("user_epass"));
                                    this.emailPrompt = this.getString(2131886731);
                                    this.passwordPrompt = this.getString(2131886775);
                                    this.successMessage = this.getString(2131887053);
                                    this.errorMessage = this.getString(2131886690);
                                    // Accounts signed in through Google without a stored password have no current password to enter
                                    if (this.isGoogleUser && !this.hasPassword) {
                                        ((View) ((TextInputEditText) this.binding.currentPasswordInput).getParent()).setVisibility(8);
                                    }

                                    // One watcher instance listens to both the new and repeat
                                    // inputs. The save button starts disabled, and nothing in
                                    // onCreate enables it.
                                    InputWatcher checkListener = new InputWatcher(this, 0);
                                    ((TextInputEditText) this.binding.newPasswordInput).addTextChangedListener(checkListener);
                                    ((TextInputEditText) this.binding.repeatPasswordInput).addTextChangedListener(checkListener);
                                    ((Button) this.binding.saveButton).setEnabled(false);
                                    ((Button) this.binding.saveButton).setOnClickListener(new ImageErrorListener(this, 1));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup failed. The message names the resource id still held in i.
        String resourceName = inflate.getResources().getResourceName(i);
        String message = "Missing required view with ID: ".concat(resourceName);
        throw new NullPointerException(message);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Any showing progress dialog is closed first, and then the binding and the Firestore
        // reference are dropped.
        this.dismissDialog();
        this.binding = null;
        this.firestore = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Foreground is cleared here and set again in onResume.
        this.systemBars.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.systemBars.setForeground(true);
    }

}
