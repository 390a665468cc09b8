package bindings;

import android.widget.Button;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.textfield.TextInputEditText;

/** View binding of R.layout.activity_password (PasswordActivity). */
public final class ActivityPasswordBinding {

    public final CoordinatorLayout root;
    public final Button saveButton;
    public final TextInputEditText currentPasswordInput;
    public final TextInputEditText newPasswordInput;
    public final TextInputEditText repeatPasswordInput;
    public final Toolbar toolbar;

    public ActivityPasswordBinding(CoordinatorLayout root, Button saveButton, TextInputEditText currentPasswordInput, TextInputEditText newPasswordInput, TextInputEditText repeatPasswordInput, Toolbar toolbar) {
        this.root = root;
        this.saveButton = saveButton;
        this.currentPasswordInput = currentPasswordInput;
        this.newPasswordInput = newPasswordInput;
        this.repeatPasswordInput = repeatPasswordInput;
        this.toolbar = toolbar;
    }
}
