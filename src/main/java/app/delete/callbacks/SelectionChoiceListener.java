/*
 * Multi-choice dialog listener that records ticks into a shared target. Mode 0 stores each checked
 * state in a boolean array at the clicked index; any other mode keeps an ArrayList of checked
 * indices.
 */
package app.delete.callbacks;

import android.content.DialogInterface;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;

import java.util.ArrayList;
import java.util.List;

public final class SelectionChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final Object target;
    public final int mode;

    public SelectionChoiceListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Object target = this.target;
        switch (mode) {
            case 0:
                // The array is the one the dialog was built with, so the caller's copy stays in
                // step; which must be less than its length.
                List list = BulkDeleteActivity.CATEGORIES;
                ((boolean[]) target)[which] = isChecked;
                return;
            default:
                int i = ProfileEditActivity.defaultMode;
                ArrayList arrayList = (ArrayList) target;
                Integer valueOf = Integer.valueOf(which);
                if (isChecked) {
                    // Appends without checking for an existing entry.
                    arrayList.add(valueOf);
                } else {
                    // The boxed Integer makes this remove by value, not by position: with [2, 5],
                    // unchecking 5 leaves [2], and unchecking an index that is not present changes
                    // nothing.
                    arrayList.remove(valueOf);
                }
        }
    }
}
