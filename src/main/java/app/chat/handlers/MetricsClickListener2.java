/*
 * Drives a two-step confirmation in SystemMetricsActivity: mode 0 opens a confirm dialog whose
 * positive button is a mode-1 listener, and that listener, like any mode other than 0, submits a
 * mode-2 MetricsUpdateTask to the activity's executor.
 */
package app.chat.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.chat.chinadating.Settings.SystemMetricsActivity;

public final class MetricsClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final SystemMetricsActivity activity;

	public MetricsClickListener2 (SystemMetricsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SystemMetricsActivity activity = this.activity;
		switch (mode) {
			case 0:
				new AlertDialog.Builder(activity).setTitle(2131886455).setMessage(2131886456).setPositiveButton(2131886234, new MetricsClickListener2(activity, 1)).setNegativeButton(2131886221, null).show();
				return;
			default:
				MetricsUpdateTask task = new MetricsUpdateTask(activity, 2);
				activity.executor.execute(task);
	    }
    }

}
