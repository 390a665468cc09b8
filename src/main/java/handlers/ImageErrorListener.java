/*
 * Handles the two buttons of the password-change screen, with mode choosing back (finish) or save.
 * Save reads three trimmed fields, checks them in order and shows a non-cancelable progress
 * dialog. It then either hands the new password to a background task or first re-authenticates
 * with the email and current password, after which the success handler continues.
 */
package handlers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.Settings.PasswordActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.EmailAuthProvider;

import app.chat.handlers.PasswordFailureHandler;
import app.chat.handlers.PasswordSuccessHandler;
import app.listeners.UiTaskRunner;

/** Clicks of PasswordActivity: 0 the toolbar's back arrow, 1 the save button (re-authenticates, then changes the password). */
public final class ImageErrorListener implements View.OnClickListener {

    public final PasswordActivity activity;
    public final int mode;

    public ImageErrorListener(PasswordActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        PasswordActivity activity = this.activity;
        if (mode == 0) {
            activity.finish();
            return;
        }
        String current = String.valueOf(((TextInputEditText) activity.binding.currentPasswordInput).getText()).trim();
        String password = String.valueOf(((TextInputEditText) activity.binding.newPasswordInput).getText()).trim();
        String repeat = String.valueOf(((TextInputEditText) activity.binding.repeatPasswordInput).getText()).trim();
        // The checks stop at the first failure with a toast: a new password shorter than six
        // characters, then a mismatch with the repeat, then an empty current password when one is
        // needed. For example, "abc12" fails the first check even if both fields match.
        if (password.length() < 6) {
            activity.showToast(2131886731);
            return;
        }
        if (!password.equals(repeat)) {
            activity.showToast(2131886690);
            return;
        }
        // The current password is needed unless the account is a Google one without a password of
        // its own.
        boolean needsCurrent = !activity.isGoogleUser || activity.hasPassword;
        if (needsCurrent && current.isEmpty()) {
            activity.showToast(2131886292);
            return;
        }

        // progress dialog while the password changes
        int padding = activity.dpToPx(24);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(activity.passwordPrompt);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        // The dialog is stored on the activity rather than kept in a local variable, so it
        // outlives this click.
        activity.progressDialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
        activity.progressDialog.show();

        if (!needsCurrent) {
            // a Google account without a stored password has nothing to re-authenticate with here
            activity.executor.execute(new UiTaskRunner(8, activity, password));
            return;
        }
        activity.currentUser.reauthenticate(EmailAuthProvider.getCredential(activity.userEmail, current))
                .addOnSuccessListener(new PasswordSuccessHandler(activity, password, 0))
                .addOnFailureListener(new PasswordFailureHandler(activity, 1));
    }
}
