/*
 * Keeps ReportActivity's shared items set in step with one checkbox: checking adds this listener's
 * reason and unchecking removes it. Because it is a set, repeated checks keep one copy, and
 * removing an absent reason does nothing.
 */
package app.chat.handlers;

import android.widget.CompoundButton;

import com.chat.chinadating.Settings.ReportActivity;

import java.util.HashSet;

public final class ReportCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ReportActivity activity;
    public final String reason;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HashSet reasons = this.activity.items;
        if (isChecked) {
            reasons.add(this.reason);
        } else {
            reasons.remove(this.reason);
        }
    }

    public ReportCheckListener(ReportActivity activity, String reason) {
        this.activity = activity;
        this.reason = reason;
    }
}
