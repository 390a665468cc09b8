/*
 * Click handlers for a bulk-delete activity. Mode 0 opens a multi-choice dialog of categories. Its
 * checked states live in one boolean array, shared by the selection listener and the confirm
 * handler. Any other mode opens a typed-confirmation dialog. The confirm button of that dialog
 * starts disabled and gets its listener only after the dialog is shown.
 */
package app.delete.callbacks;

import app.listeners.DialogClickHandler2;
import app.listeners.DialogButtonClick;

import app.chat.handlers.AlertDialogBuilder;
import app.chat.handlers.InputWatcher;

/* Library code (imports used only by the library code below): out of the build, see README.
import dialogs.AlertDialogParams;
*/
import androidx.appcompat.app.AlertDialog;
import android.widget.Button;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.Delete.BulkDeleteActivity;

import java.util.List;

public final class BulkDeleteActionClick implements View.OnClickListener {

    public final BulkDeleteActivity activity;
    public final int mode;

    public BulkDeleteActionClick(BulkDeleteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BulkDeleteActivity activity = this.activity;
        switch (mode) {
            case 0:
                // A new selection dialog is refused while a deletion is running.
                if (activity.inProgress) {
                    activity.showToast("Deletion already in progress");
                    return;
                }
                String[] strArr = new String[0];
                // zArr is sized from CATEGORIES but indexed by position in strArr3. So CATEGORIES
                // needs at least eight entries, in the same order as these labels, for each tick
                // to map to the right key.
                String[] strArr2 = (String[]) BulkDeleteActivity.CATEGORIES.toArray(strArr);
                boolean[] zArr = new boolean[strArr2.length];
                String[] strArr3 = {"Matches", "Favorites", "Likes", "Visits", "Blocked Users", "Loves", "Nopes", "Chats"};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(2131886846);
                // Writes each toggle into zArr, the same array the positive-button handler reads,
                // so confirming sees the final ticks.
                SelectionChoiceListener listener = new SelectionChoiceListener(zArr, 0);
                /* Library code (appcompat, inlined bodies of the AlertDialog.Builder setters): out of the build, see README.
                AlertDialogParams params = (AlertDialogParams) builder.params;
                params.items = strArr3;
                params.multiChoiceListener = listener;
                params.checkedItems = zArr;
                params.multiChoice = true;
                */
                builder.setMultiChoiceItems(strArr3, zArr, listener);
                // DialogClickHandler2 mode 3 receives the tick flags and the category keys.
                builder.setPositiveButton(2131886202, new DialogClickHandler2(activity, zArr, strArr2, 3));
                builder.setNegativeButton(2131886221, null);
                builder.show();
                return;
            default:
                List list = BulkDeleteActivity.CATEGORIES;
                activity.getClass();
                LinearLayout linearLayout = new LinearLayout(activity);
                // 1 is vertical orientation; the padding values are pixels, not dp.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(48, 32, 48, 0);
                TextView textView = new TextView(activity);
                textView.setText(2131887037);
                textView.setPadding(0, 0, 0, 16);
                linearLayout.addView(textView);
                EditText editText = new EditText(activity);
                // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height.
                editText.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                linearLayout.addView(editText);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                builder2.setTitle(2131886339);
                builder2.setMessage(2131886338);
                builder2.setView(linearLayout);
                builder2.setPositiveButton(2131886201, null);
                builder2.setNegativeButton(2131886221, null);
                AlertDialog create = builder2.create();
                // getButton returns null until the dialog is shown, so show must come before it.
                create.show();
                Button positiveButton = create.getButton(AlertDialog.BUTTON_POSITIVE);
                // The confirm button stays disabled until the input watcher enables it.
                positiveButton.setEnabled(false);
                // InputWatcher mode 1 gets the dialog so it can turn the positive button on or off
                // as the text changes.
                editText.addTextChangedListener(new InputWatcher(create, 1));
                // Setting the listener on the Button replaces the dialog's own click handling, so
                // the button no longer closes the dialog by itself; DialogButtonClick mode 5
                // decides what happens.
                positiveButton.setOnClickListener(new DialogButtonClick(5, activity, create));
        }
    }
}
