/*
 * Text watcher shared by several screens, with mode choosing both the branch taken and the type
 * that target is cast to. afterTextChanged does the work for most modes. In mode 0 it re-validates
 * PasswordActivity's two password fields and its save button. In mode 1 it gates a dialog's
 * positive button. Otherwise it stores email (4), name (5) or, for any mode not listed, password
 * drafts in a form fragment's preference editor. onTextChanged acts only in mode 3, updating
 * SubmitActivity's character counter. A mode paired with the wrong target type throws
 * ClassCastException on the first edit.
 */
package app.chat.handlers;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.Button;
import android.widget.TextView;

import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.Settings.PasswordActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import androidx.core.content.ContextCompat;
import bindings.ActivityBinding;
import app.ui2.BaseFormFragment;
import app.ui2.EmailFormFragment;
import app.ui2.NameFormFragment;
import app.ui2.PasswordFormFragment;
import androidx.appcompat.app.AlertDialog;

public final class InputWatcher implements TextWatcher {

    public final int mode;
    /**
     * Cast per mode: PasswordActivity (0), AlertDialog (1), SubmitActivity (3), EmailFormFragment
     * (4), NameFormFragment (5), and PasswordFormFragment for other modes.
     */
    public final Object target;

    public InputWatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void onNoopBefore(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopChange(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopAfter(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopSelect(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopFocus(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopCommit(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopCancel(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopReset(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopClear(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopHold(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopRelease(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopPause(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopResume(int first, int second, int third, CharSequence text) {
    }

    private final void onNoopEditable(Editable editable) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                PasswordActivity activity = (PasswordActivity) target;
                TextInputEditText passwordInput = (TextInputEditText) activity.binding.newPasswordInput;
                Editable passwordText = passwordInput.getText();
                // Both fields are re-read and trimmed on every edit, whichever one changed, since
                // the checks compare them; a null Editable counts as an empty string.
                String password = passwordText != null ? passwordText.toString().trim() : "";

                TextInputEditText confirmInput = (TextInputEditText) activity.binding.repeatPasswordInput;
                Editable confirmText = confirmInput.getText();
                String confirm = confirmText != null ? confirmText.toString().trim() : "";

                // The cast assumes the edit text sits two levels inside its TextInputLayout; any
                // other view nesting breaks it.
                TextInputLayout passwordLayout = (TextInputLayout)
                        ((TextInputEditText) activity.binding.newPasswordInput).getParent().getParent();
                boolean valid = true;
                // Length is counted after trimming: "abc12" (5) sets the error text held in
                // emailPrompt, while "abc123" (6) clears it.
                if (password.length() < 6) {
                    valid = false;
                    passwordLayout.setError(activity.emailPrompt);
                } else {
                    passwordLayout.setError(null);
                }

                TextInputLayout confirmLayout = (TextInputLayout)
                        ((TextInputEditText) activity.binding.repeatPasswordInput).getParent().getParent();
                // A mismatch is flagged only once the confirm field has text, so an empty confirm
                // field clears its error.
                if (!TextUtils.isEmpty(confirm) && !password.equals(confirm)) {
                    valid = false;
                    confirmLayout.setError(activity.errorMessage);
                } else {
                    confirmLayout.setError(null);
                }

                Button button = (Button) activity.binding.saveButton;
                // Enabled only when both checks passed and neither field is empty; e.g. "secret1"
                // with an empty confirm field shows no errors yet stays disabled.
                button.setEnabled(!valid || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)
                        ? false : true);
                break;
            case 1:
                AlertDialog handle = (AlertDialog) target;
                Button confirmButton = handle.getButton(AlertDialog.BUTTON_POSITIVE);
                // The match is exact, case-sensitive and untrimmed: "DELETE" enables the button,
                // while "delete" or "DELETE " leaves it disabled.
                confirmButton.setEnabled(editable.toString().equals("DELETE"));
                break;
            /* Library code (material TextInputLayout's own watcher: case 2, nothing of the app creates it): out of the build, see README.
            case 2:
                TextInputLayout layout = (TextInputLayout) target;
                layout.u(!layout.D0, false);
                if (layout.o) {
                    layout.n(editable);
                }
                if (layout.w) {
                    layout.v(editable);
                }
                break;
            */
            case 3:
                // Mode 3 does its work in onTextChanged instead.
                break;
            case 4:
                String emailText = editable.toString();
                BaseFormFragment fragment = (EmailFormFragment) target;
                fragment.getClass();
                // Stored only when the whole text is a valid address, so partial input while
                // typing is skipped and the last valid value stays stored.
                if (Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                    fragment.editor.putString("string_email", emailText).apply();
                }
                break;
            case 5:
                // Up to 15 untrimmed characters are stored; once a 16th is typed the writes stop,
                // leaving the last stored value of 15 or fewer.
                if (editable.length() <= 15) {
                    NameFormFragment nameFragment = (NameFormFragment) target;
                    nameFragment.editor.putString("string_name", editable.toString()).apply();
                }
                break;
            default:
                // Reached by any mode not listed above; the password is stored from 6 characters
                // on, so "abc12" is skipped and "abc123" is saved.
                if (editable.length() >= 6) {
                    PasswordFormFragment pwdFragment = (PasswordFormFragment) target;
                    pwdFragment.editor.putString("string_password", editable.toString()).apply();
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        int current = mode;
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Runs on every keystroke; only mode 3 reacts.
        switch (mode) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                SubmitActivity submitActivity = (SubmitActivity) target;
                ActivityBinding b = submitActivity.binding;
                // A null binding skips the counter update for this change.
                if (b != null) {
                    TextView counterLabel = (TextView) b.counterText;
                    // Shows the current length over a fixed 499, e.g. "12/499", formatted with the
                    // default locale.
                    counterLabel.setText(String.format(Locale.getDefault(), "%d/%d",
                            sequence.length(), 499));
                    TextView counterView = (TextView) submitActivity.binding.counterText;
                    // Turns red only above 499, so 499 characters stays black and 500 shows
                    // "500/499" in red; length counts UTF-16 units, not visible characters.
                    int color = sequence.length() > 499 ? android.R.color.holo_red_dark : android.R.color.black;
                    counterView.setTextColor(ContextCompat.getColor(submitActivity, color));
                }
                break;
            default:
                break;
        }
    }
}
