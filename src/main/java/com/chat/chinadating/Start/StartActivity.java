/*
 * Runs the welcome screen. It lets content draw behind the status bar, inflates the start layout,
 * checks eight required views, and keeps the create and login buttons plus the privacy and terms
 * links in an ActivityCommentsBinding. It gets FirebaseAuth and Firestore and registers
 * signInLauncher, whose results go to a PageCursor. It then gives each of the four clickable views
 * a StartClickListener with its own number. Back presses go to a BackPressCallback tied to this
 * activity's lifecycle, and everything a listener may read is assigned before the listeners are
 * attached.
 */
package com.chat.chinadating.Start;

import app.listeners.PageCursor;

import app.handlers.BackPressCallback;
import app.handlers.StartClickListener;

import databinding.ActivityCommentsBinding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;

import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.AppCompatActivity;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

public final class StartActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * Holds the root layout, both buttons and the two link texts; it is set only after all eight
     * required views are found.
     */
    public ActivityCommentsBinding binding;

    public FirebaseAuth auth;
    public FirebaseFirestore firestore;

    /**
     * Registered during onCreate, before the activity is STARTED as the Activity Result API
     * requires; its results go to a PageCursor holding this activity.
     */
    public ActivityResultLauncher signInLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before inflation: a transparent color (0) plus
        // View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN (1024) lets the content sit under the status bar.
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(1024);
        View inflate_result = getLayoutInflater().inflate(R.layout.activity_start, null, false);
        int id = R.id.btnCreate;
        Button button = (Button) ViewBindings.findChildViewById(inflate_result, R.id.btnCreate);
        if (button != null) {
            id = R.id.btnLogin;
            Button button1 = (Button) ViewBindings.findChildViewById(inflate_result, R.id.btnLogin);
            if (button1 != null) {
                id = R.id.illustration;
                if (((ImageView) ViewBindings.findChildViewById(inflate_result, R.id.illustration)) != null) {
                    id = R.id.linearLayout;
                    if (((LinearLayout) ViewBindings.findChildViewById(inflate_result, R.id.linearLayout)) != null) {
                        id = R.id.notification_app_agree;
                        if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.notification_app_agree)) != null) {
                            id = R.id.privacyPolicy;
                            TextView text_view = (TextView) ViewBindings.findChildViewById(inflate_result, R.id.privacyPolicy);
                            if (text_view != null) {
                                id = R.id.termsOfService;
                                TextView text_view1 = (TextView) ViewBindings.findChildViewById(inflate_result, R.id.termsOfService);
                                if (text_view1 != null) {
                                    id = R.id.toolbar;
                                    if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.toolbar)) != null) {
                                        ConstraintLayout constraint_layout = (ConstraintLayout) inflate_result;
                                        this.binding = new ActivityCommentsBinding((ConstraintLayout) inflate_result, button, button1, text_view, text_view1, 18);
                                        setContentView(constraint_layout);
                                        this.auth = FirebaseAuth.getInstance();
                                        this.firestore = FirebaseFirestore.getInstance();
                                        this.signInLauncher = (ActivityResultLauncher) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PageCursor(this, 10));

                                        ((Button) this.binding.primaryButton)
                                                                 .setOnClickListener(new StartClickListener(this,  0));

                                        ((Button) this.binding.secondaryButton)
                                                                 .setOnClickListener(new StartClickListener(this,  1));

                                        ((TextView) this.binding.secondLink)
                                                                   .setOnClickListener(new StartClickListener(this,  2));

                                        ((TextView) this.binding.firstLink)
                                                                   .setOnClickListener(new StartClickListener(this,  3));

                                        // Passing this as the LifecycleOwner makes the dispatcher
                                        // use the callback only while the activity is at least
                                        // STARTED and drop it when the activity is destroyed.
                                        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 0));

                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some required view is missing; the message carries that view's
        // resource name.
        String res = inflate_result.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(res));
    }
}
