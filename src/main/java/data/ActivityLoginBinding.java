package data;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/** View binding of R.layout.login (LoginActivity), filled field by field. */
public final class ActivityLoginBinding {

    public Button primaryButton;
    public Button secondaryButton;
    public EditText emailInput;
    public EditText passwordInput;
    public ProgressBar progressBar;
    public TextView linkText;
}
