/*
 * Handles clicks on the metrics screen: kind 0 opens a confirmation dialog whose positive button
 * gets MetricsClickListener2 with kind 0, and any other kind closes the activity.
 */
package app.chat.handlers;

import android.app.AlertDialog;
import android.view.View;

import com.chat.chinadating.Settings.SystemMetricsActivity;

public final class MetricsClickListener implements View.OnClickListener {
    public final int kind;

    public final SystemMetricsActivity activity;

    public MetricsClickListener(SystemMetricsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                String[] labels = SystemMetricsActivity.LABELS;
                // The negative button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(this.activity).setTitle(2131886359)
                        .setMessage(2131886209)
                        .setPositiveButton(2131886210, new MetricsClickListener2(this.activity, 0))
                        .setNegativeButton(2131886221, null)
                        .show();
                break;
            }
            default: {
                String[] labels = SystemMetricsActivity.LABELS;
                this.activity.finish();
            }
        }
    }
}
