/*
 * Shows the password-reset screen. It inflates the reset layout, requires the reset button, the
 * email field and the title, and keeps the button and email field with the root NestedScrollView
 * in a ProcessLock binding. It then paints a white status bar with dark icons and gets
 * FirebaseAuth. Finally it attaches a ViewClickHandler with the number 8 to the button, passing
 * the activity so the handler can reach binding and auth.
 */
package com.chat.chinadating.Start;

import app.listeners.ViewClickHandler;

import app.chat.handlers.AccountBinding;
import androidx.core.content.ContextCompat;



import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

import locks.ProcessLock;

public final class ResetActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * Assigned in onCreate before the click handler is attached; its actionView is the reset
     * button.
     */
    public ProcessLock binding;

    public FirebaseAuth auth;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Each lookup first stores its id, so the NullPointerException at the end names the first
        // missing view; the title is only checked for presence and is not kept.
        super.onCreate(savedInstanceState);
        View inflate_result = getLayoutInflater().inflate(R.layout.reset_password, null, false);
        int id = R.id.btnResetPassword;
        Button button = (Button) ViewBindings.findChildViewById(inflate_result, R.id.btnResetPassword);
        if (button != null) {
            id = R.id.input_email;
            EditText edit_text = (EditText) ViewBindings.findChildViewById(inflate_result, R.id.input_email);
            if (edit_text != null) {
                id = R.id.title;
                if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.title)) != null) {
                    this.binding = new ProcessLock((NestedScrollView) inflate_result, button, edit_text);
                    setContentView((NestedScrollView) inflate_result);
                    // A white status bar needs dark icons, which
                    // setAppearanceLightStatusBars(true) below requests.
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                    Window window = getWindow();
                    /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                    AccountBinding insetsController_compat = new AccountBinding(getWindow().getDecorView());
                    */
                    View insetsController_compat = (getWindow().getDecorView());
                    WindowInsetsControllerCompat window$InsetsController;
                    if (Build.VERSION.SDK_INT >= 30) {
                        // From API 30 the platform insets controller is wrapped and the window kept alongside it
                        WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, insetsController_compat);
                        /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                        api30Controller.window = window;
                        */
                        window$InsetsController = api30Controller;
                    } else {
                        window$InsetsController = Build.VERSION.SDK_INT >= 26 ? new WindowInsetsControllerCompat(getWindow(), insetsController_compat) : Build.VERSION.SDK_INT >= 23 ? new WindowInsetsControllerCompat(getWindow(), insetsController_compat) : new WindowInsetsControllerCompat(getWindow(), insetsController_compat);
                    }
                    window$InsetsController.setAppearanceLightStatusBars(true);
                    // Set after the binding and before the click handler, so the handler can use
                    // both as soon as it is attached.
                    this.auth = FirebaseAuth.getInstance();
                    ((Button) this.binding.actionView)
                                               .setOnClickListener(new ViewClickHandler(this,  8));
                    return;
                }
            }
        }
        String res = inflate_result.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(res));
    }
}
