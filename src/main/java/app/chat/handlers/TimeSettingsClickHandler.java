/*
 * Handles clicks on the time-settings screen: type 0 saves the tapped frequency option and any
 * other type closes the screen. Each option view carries a TimeOption tag holding its value, its
 * index into optionGroups and the time of its last accepted tap. After the debounce check, the
 * value is saved, its card and labels are highlighted, a UI task is posted and a snackbar is
 * shown.
 */
package app.chat.handlers;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import app.listeners.UiTaskRunner;

import com.chat.chinadating.Settings.TimeSettingsActivity;

public final class TimeSettingsClickHandler implements View.OnClickListener {
    public final int type;
    public final TimeSettingsActivity activity;

    public TimeSettingsClickHandler(TimeSettingsActivity timeSettingsActivity, int type) {
        this.type = type;
        this.activity = timeSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                TimeSettingsActivity timeSettingsActivity = this.activity;
                Handler handler = TimeSettingsActivity.mainHandler;
                timeSettingsActivity.getClass();
                // The tag must be a TimeOption, or the cast fails.
                TimeOption timeOption = (TimeOption) view.getTag();
                long uptimeMillis = SystemClock.uptimeMillis();
                // Ignore repeated taps within 300 ms.
                if (uptimeMillis - timeOption.lastClickTime < 300) {
                    return;
                }
                // For example, after a tap accepted at 1000 ms, a tap at 1200 ms is dropped (200 <
                // 300). A tap at 1350 ms is kept and becomes the new mark.
                timeOption.lastClickTime = uptimeMillis;
                String frequency = timeOption.value;
                byte index = timeOption.index;
                // apply() writes the preference asynchronously, so the UI updates below do not
                // wait for disk.
                timeSettingsActivity.prefs.edit().putString("time_update_frequency", frequency).apply();
                TimeOption selectedOption = timeSettingsActivity.optionGroups[index];
                timeSettingsActivity.selectCard(selectedOption.card);
                timeSettingsActivity.highlightLabels(selectedOption.labels);
                TimeSettingsActivity.mainHandler.post(new UiTaskRunner(15, timeSettingsActivity, frequency));
                timeSettingsActivity.snackbar.show();
                return;
            default:
                TimeSettingsActivity settingsActivity = this.activity;
                Handler mainHandler = TimeSettingsActivity.mainHandler;
                settingsActivity.finish();
                return;
        }
    }
}
