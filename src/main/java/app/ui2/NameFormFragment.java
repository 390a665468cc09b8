/*
 * Registration step that asks for the user's name. InputWatcher stores each edit in the sign-up
 * prefs as string_name. The field is refilled from that value, and the validity check reads the
 * prefs rather than the EditText.
 */
package app.ui2;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.chinadating.R;

import app.chat.handlers.InputWatcher;

/** Registration step: the name (up to 15 letters), saved to the sign-up prefs (string_name) by InputWatcher 5 as it is typed. */
public final class NameFormFragment extends BaseFormFragment {

    public EditText input;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_input, container, false);
        ((TextView) view.findViewById(R.id.register_title)).setText(R.string.register_name_title);
        input = view.findViewById(R.id.register_input);
        // CAP_WORDS asks the keyboard to start each word with a capital letter; it does not change
        // what gets stored.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setText(prefs.getString("string_name", ""));
        input.addTextChangedListener(new InputWatcher(this, 5));
        return view;
    }

    @Override
    public final boolean isInputValid() {
        // Trimming means a name of only spaces, such as "  ", counts as empty and blocks the step.
        return !prefs.getString("string_name", "").trim().isEmpty();
    }

    @Override
    public final void showValidationError() {
        showError(getString(R.string.register_name_error));
    }
}
