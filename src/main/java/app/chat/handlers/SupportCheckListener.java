/*
 * Keeps the support screen's set of checked choices and its comma-separated summary in step with
 * each checkbox. Each listener owns one choice index. SparseBooleanArray keeps keys sorted, so the
 * summary lists choices in index order whatever the click order: checking 2 and then 0 gives
 * items[0] then items[2], joined by a comma.
 */
package app.chat.handlers;

import android.util.SparseBooleanArray;
import android.widget.CompoundButton;

import com.chat.chinadating.Settings.SupportActivity;

public final class SupportCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SupportActivity activity;
    public final int index;

    public SupportCheckListener(SupportActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean checked) {
        SupportActivity activity = this.activity;
        SparseBooleanArray arr = activity.checkedItems;
        int position = this.index;
        int size;

        int i;
        if (checked) {
            arr.put(position, true);
        } else {
            // The index is removed rather than set to false, so every key left in the array is a
            // checked choice.
            arr.delete(position);
        }
        int key;
        int i2 = 128;

        // rebuild the comma-separated list of the checked choices
        StringBuilder builder = new StringBuilder(i2);
        for (i = 0; i < arr.size(); i = i + 1) {
            key = arr.keyAt(i);
            // Indices beyond the items array are skipped, so they never reach the summary.
            if (key < activity.items.length) {
                size = builder.length();
                if (size > 0) {
                    builder.append(',');
                }

                String choice = activity.items[key];
                builder.append(choice);
            }
        }

        activity.supportInfo = builder.toString();
    }
}
