/*
 * Builds the sign-in screen by inflating the login layout, checking that each required view is
 * present, and copying two buttons, the email and password fields, the progress bar and a link
 * text into an ActivityLoginBinding. Once the binding is set, it lets the layout draw behind the
 * status bar and gets the FirebaseAuth instance. It then gives each of the three clickable views
 * its own LoginClickListener, told apart by the numbers 0, 1 and 2. The listeners receive the
 * activity itself, and binding and auth are both assigned before any listener is attached.
 */
package com.chat.chinadating.Start;

import app.handlers.LoginClickListener;

import data.AppDatabase;
import data.ActivityLoginBinding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.chat.chinadating.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import androidx.appcompat.app.AppCompatActivity;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

public final class LoginActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * Set only after every required view is found: btnSignIn becomes primaryButton, btnSignUp
     * becomes secondaryButton and start_here becomes linkText.
     */
    public ActivityLoginBinding binding;

    public FirebaseAuth auth;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate_result = getLayoutInflater().inflate(R.layout.login, null, false);
        int id = R.id.btnResetPassword;
        if (ViewBindings.findChildViewById(inflate_result, R.id.btnResetPassword) != null) {
            id = R.id.btnSignIn;
            Button button = (Button) ViewBindings.findChildViewById(inflate_result, R.id.btnSignIn);
            if (button != null) {
                id = R.id.btnSignUp;
                Button button1 = (Button) ViewBindings.findChildViewById(inflate_result, R.id.btnSignUp);
                if (button1 != null) {
                    id = R.id.guideline;
                    if (((Guideline) ViewBindings.findChildViewById(inflate_result, R.id.guideline)) != null) {
                        id = R.id.hero_image;
                        if (((ImageView) ViewBindings.findChildViewById(inflate_result, R.id.hero_image)) != null) {
                            id = R.id.input_email;
                            EditText edit_text = (EditText) ViewBindings.findChildViewById(inflate_result, R.id.input_email);
                            if (edit_text != null) {
                                id = R.id.input_password;
                                EditText edit_text1 = (EditText) ViewBindings.findChildViewById(inflate_result, R.id.input_password);
                                if (edit_text1 != null) {
                                    id = R.id.inputs;
                                    if (((TextInputLayout) ViewBindings.findChildViewById(inflate_result, R.id.inputs)) != null) {
                                        id = R.id.progressBar;
                                        ProgressBar progress_bar = (ProgressBar) ViewBindings.findChildViewById(inflate_result, R.id.progressBar);
                                        if (progress_bar != null) {
                                            id = R.id.scroll_view;
                                            if (((NestedScrollView) ViewBindings.findChildViewById(inflate_result, R.id.scroll_view)) != null) {
                                                id = R.id.start_here;
                                                TextView text_view = (TextView) ViewBindings.findChildViewById(inflate_result, R.id.start_here);
                                                if (text_view != null) {
                                                    id = R.id.subtitle;
                                                    if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.subtitle)) != null) {
                                                        // The layout root must be a ConstraintLayout; any
                                                        // other root makes this cast throw
                                                        // ClassCastException.
                                                        ConstraintLayout constraint_layout = (ConstraintLayout) inflate_result;
                                                        ActivityLoginBinding databinding = new ActivityLoginBinding();
                                                        databinding.primaryButton = button;
                                                        databinding.secondaryButton = button1;
                                                        databinding.emailInput = edit_text;
                                                        databinding.passwordInput = edit_text1;
                                                        databinding.progressBar = progress_bar;
                                                        databinding.linkText = text_view;
                                                        this.binding = databinding;
                                                        setContentView(constraint_layout);
                                                        // A transparent status bar (color 0) together with
                                                        // flag 1024, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                                                        // lets the layout extend under the status bar.
                                                        getWindow().setStatusBarColor(0);

                                                        getWindow().getDecorView()
                                                            .setSystemUiVisibility(1024);

                                                        // Fetched before the listeners are attached, so a
                                                        // click never finds auth unset.
                                                        this.auth = FirebaseAuth.getInstance();

                                                        ((Button) this.binding.primaryButton)
                                                                                   .setOnClickListener(new LoginClickListener(this,  0));

                                                        ((Button) this.binding.secondaryButton)
                                                                                   .setOnClickListener(new LoginClickListener(this,  1));

                                                        ((TextView) this.binding.linkText)
                                                                                     .setOnClickListener(new LoginClickListener(this,  2));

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
        // Reached only when a lookup returned null; getResourceName turns the stored id into its
        // readable resource name for the message.
        String res = inflate_result.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(res));
    }
}
