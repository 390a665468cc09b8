/*
 * Holds the eight views of the user search screen, each passed once to the constructor and kept
 * final: the root layout, a button, two text inputs, a progress bar, a radio group, the results
 * list and the toolbar.
 */
package popup;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

/** View binding of R.layout.activity_user_search (UserSearchActivity; it was built as a MessagePopup). */
public final class UserSearchBinding {
    public final ConstraintLayout root;
    public final Button button;
    public final EditText customField;
    public final EditText searchInput;
    public final ProgressBar progress;
    public final RadioGroup group;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;

    /**
     * Arguments are stored in the order given, with no checks, so callers must pass the custom
     * field before the search input, as declared.
     */
    public UserSearchBinding(ConstraintLayout root, Button button, EditText customField, EditText searchInput,
            ProgressBar progress, RadioGroup group, RecyclerView recyclerView, MaterialToolbar toolbar) {
        this.root = root;
        this.button = button;
        this.customField = customField;
        this.searchInput = searchInput;
        this.progress = progress;
        this.group = group;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
}
