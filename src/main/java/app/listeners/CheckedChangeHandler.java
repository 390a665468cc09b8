/*
 * Routes a radio-group selection change by kind: kind 0 shows or hides the search screen's custom
 * text field, and any other kind saves a gender string through the gender fragment's preferences
 * editor.
 */
package app.listeners;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.chat.chinadating.Reports.UserSearchActivity;

import app.ui2.BaseFormFragment;
import app.ui2.GenderFragment;

public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.kind) {
            // Only the one fixed button id makes the field VISIBLE (0); every other id sets it
            // GONE (8).
            case 0:
                ((EditText) ((UserSearchActivity) this.target).binding.customField).setVisibility(checkedId == 2131297074 ? 0 : 8);
                break;
            default:
                BaseFormFragment genderFragment = (GenderFragment) this.target;
                // Any other id, including -1 from a cleared group, is saved as Female.
                String str = checkedId == 2131297101 ? "Male" : "Female";
                genderFragment.editor.putString("string_gender", str).apply();
                break;
        }
    }
}
