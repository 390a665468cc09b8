/*
 * Registration step that asks for the e-mail address. InputWatcher stores each edit in the prefs.
 * Both refilling the field and the validity check read the stored string_email rather than the
 * EditText, so they see what the watcher last saved.
 */
package app.ui2;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.chinadating.R;

import app.chat.handlers.InputWatcher;

/** Registration step: the e-mail address, saved to the sign-up prefs (string_email) by InputWatcher 4 as it is typed. */
public final class EmailFormFragment extends BaseFormFragment {

    public EditText input;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_input, container, false);
        ((TextView) view.findViewById(R.id.register_title)).setText(R.string.register_email_title);
        input = view.findViewById(R.id.register_input);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Refills the field when the user comes back to this step; with nothing stored it starts
        // empty.
        input.setText(prefs.getString("string_email", ""));
        input.addTextChangedListener(new InputWatcher(this, 4));
        return view;
    }

    @Override
    public final boolean isInputValid() {
        // Nothing stored reads as "", which does not match the pattern, so the step cannot be left
        // until a well-formed address has been saved.
        return Patterns.EMAIL_ADDRESS.matcher(prefs.getString("string_email", "")).matches();
    }

    @Override
    public final void showValidationError() {
        showError(getString(R.string.register_email_error));
    }
}
