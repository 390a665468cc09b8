/*
 * Turns seek bar progress into a measurement by adding offset, so offset 140 at progress 30 gives
 * 170. That value goes to bindMeasurement with the label, the value view and the field key. It
 * runs for both user and programmatic changes, since fromUser is not checked, and the
 * touch-tracking callbacks do nothing.
 */
package app.profile.tasks;

import android.widget.SeekBar;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ProfileEditActivity activity;
    public final int offset;
    public final TextView label;
    public final TextView valueView;
    public final String fieldKey;
    public SeekBarListener(ProfileEditActivity activity, int offset, TextView label, TextView valueView, String fieldKey) {
        this.activity = activity;
        this.offset = offset;
        this.label = label;
        this.valueView = valueView;
        this.fieldKey = fieldKey;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int value = progress + this.offset;
        int mode = ProfileEditActivity.defaultMode;
        this.activity.bindMeasurement(value, this.label, this.valueView, this.fieldKey);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
