/*
 * Runs one step of SystemMetricsActivity's work, picked by mode. Mode 2, submitted to the executor
 * by MetricsClickListener2, cleans notifications, runs the cleanup, and posts either a mode-3 task
 * on failure or a DeferredActionRunnable with the result to activity.handler. Mode 3 and other
 * unlisted modes show a snackbar; mode 0 marks the activity active; mode 1 renders the latest
 * pending snapshot into three text views. Display modes act only while the activity is not
 * finishing, still bound and active.
 */
package app.chat.handlers;

import android.os.Handler;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.delete.callbacks.NotificationCleaner;
import com.chat.chinadating.Settings.SystemMetricsActivity;
import com.google.android.material.snackbar.Snackbar;

public final class MetricsUpdateTask implements Runnable {
    public final int mode;
    public final SystemMetricsActivity activity;

	public MetricsUpdateTask (SystemMetricsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		SystemMetricsActivity activity = this.activity;
		switch (mode) {
			case 2:
				Handler handler;
				handler = activity.handler;
				NotificationCleaner.clean(activity);
				final boolean cleaned;

				try {
					cleaned = activity.runCleanup(activity.cleanupTarget);
				} catch (Exception e) {
					handler.post(new MetricsUpdateTask(activity, 3));
					return;
				}

				handler.post(new DeferredActionRunnable(activity, cleaned, 0));
				return;
			default:
				if (!activity.isFinishing() && activity.binding != null && activity.active.get()) {
					try {
						// Exceptions while building or showing the snackbar are swallowed, so a
						// detached view just shows nothing.
						Snackbar notice = Snackbar.make(((CoordinatorLayout)activity.binding.root), ((CoordinatorLayout)activity.binding.root).getResources().getText(2131886206), Snackbar.LENGTH_LONG);
						notice.setAction(android.R.string.ok, new TagClickListener(0));
						notice.show();
					} catch (Exception e) {
					}
				}
				return;
			case 0:
				activity.active.set(true);
				return;
			case 1: {
				// getAndSet(null) takes the snapshot and clears the slot, so each snapshot is
				// drawn at most once and a mode-1 task finding nothing pending does nothing.
				MetricsSnapshot snapshot = (MetricsSnapshot)activity.pendingSnapshot.getAndSet(null);
				if (snapshot != null && !activity.isFinishing() && activity.binding != null && activity.active.get()) {
					final MetricsSample sample = snapshot.sample;
					final float percent = snapshot.percent;
					final long timestamp = snapshot.timestamp;
					if (!activity.isFinishing() && activity.binding != null && activity.active.get()) {
						try {
							boolean high;
							// Above 85 percent the first line gets a "(!high!)" mark and the other
							// text color; exactly 85 is not high.
							if (sample.primaryPercent > 85.0F) {
								high = true;
							} else {
								high = false;
							}

							StringBuilder builder = (StringBuilder)SystemMetricsActivity.builderCache.get();
							if (builder == null) {
								builder = new StringBuilder(128);
								SystemMetricsActivity.builderCache.set(builder);
							}

							// One cached builder is reused for all three lines and cleared before
							// each.
							builder.setLength(0);
							builder.append(activity.primaryLabel);
							builder.append(sample.primaryValue);
							builder.append(' ');
							String[] units = SystemMetricsActivity.units;
							builder.append(units[2]);
							if (high) {
								builder.append("(!high!)");
							}
							builder.append(" (");
							builder.append(SystemMetricsActivity.formatValue(sample.primaryPercent));
							builder.append("%");
							builder.append(")");
							((TextView)activity.binding.primaryText).setText(builder);
							((TextView)activity.binding.primaryText).setTextColor(high ? -65536 : -16777216);

							builder.setLength(0);
							// Large amounts are shown divided by 1000 with the larger unit
							boolean inThousands = sample.secondaryAmount > 1000L;
							// The unit switch is decided by secondaryAmount while the shown number
							// is secondaryValue; e.g. amount 2500 and value 2500 give 2.5 with
							// units[3], and amount 1000 stays in units[2] since the test is
							// strictly greater.
							float amount = inThousands ? sample.secondaryValue / 1000.0F : sample.secondaryValue;
							builder.append(activity.secondaryLabel);
							builder.append(SystemMetricsActivity.formatValue(amount));
							builder.append(' ');
							builder.append(inThousands ? units[3] : units[2]);
							builder.append(" (");
							builder.append(SystemMetricsActivity.formatValue(sample.secondaryPercent));
							builder.append("%");
							builder.append(")");
							((TextView)activity.binding.secondaryText).setText(builder);

							builder.setLength(0);
							builder.append(activity.percentLabel).append(SystemMetricsActivity.formatValue(percent)).append("%");
							((TextView)activity.binding.percentText).setText(builder);

							activity.applySample(sample, percent);
							activity.applyTimestamp(timestamp);
						} catch (Exception e) {
						}
					}
				}
				return;
			}
		}
	}
}
