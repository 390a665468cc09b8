/*
 * Runs one step of ApplicationSettingsActivity's settings work, picked by mode. Mode 2 reads the
 * saved update frequency (default "balanced"), loads cached entries, then hands mode 3 to the UI
 * thread, which falls into the default branch and refreshes the frequency info if bound. Mode 0
 * sets permissionGranted and shows the permission status view; mode 1 only sets the flag.
 */
package app.chat.handlers;

import android.widget.TextView;

import com.chat.chinadating.Settings.ApplicationSettingsActivity;

public final class SettingsLoadTask implements Runnable {
    public final int mode;
    public final ApplicationSettingsActivity activity;

	public SettingsLoadTask (ApplicationSettingsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		ApplicationSettingsActivity activity = this.activity;
		switch (mode) {
			default:
				if (activity.binding != null) {
					activity.updateFrequencyInfo();
				}
				return;
			case 0:
				if (!activity.isFinishing()) {
					activity.permissionGranted = true;
					if (!activity.isFinishing() && activity.binding != null) {
						((TextView) activity.binding.permissionStatus).setVisibility(0);
					}
				}
				return;
			case 1:
				activity.permissionGranted = true;
				return;
			case 2:
				activity.frequency = activity.getSharedPreferences("app_settings", 0).getString("time_update_frequency", "balanced");
				handlers.CacheTask3.loadEntries(activity);
				activity.runOnUiThread(new SettingsLoadTask(activity, 3));
				return;
		}
    }

}
