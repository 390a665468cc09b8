package app.ui2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** A registration step (a slide of RegistrationIntroActivity): the answers are kept in the sign-up prefs until the account is made. */
public abstract class BaseFormFragment extends Fragment {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = requireContext().getSharedPreferences("RegisterPrefs", 0);
        editor = prefs.edit();
    }

    /** Whether the step may be left for the next one. */
    public boolean isInputValid() {
        return true;
    }

    public void showValidationError() {
    }

    public void showError(String message) {
        if (isAdded()) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
