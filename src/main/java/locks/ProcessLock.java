/*
 * Holds three views, each set once by the constructor and never reassigned: the scrolling root,
 * the action button and the email field.
 */
package locks;

import android.widget.Button;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

/** View binding of R.layout.reset_password (ResetActivity). */
public final class ProcessLock {

    public final NestedScrollView root;

    public final Button actionView;

    public final EditText emailInput;

    public ProcessLock(NestedScrollView root, Button actionView, EditText emailInput) {
        this.root = root;
        this.actionView = actionView;
        this.emailInput = emailInput;
    }
}
