/*
 * Opens an editor dialog for one profile field when its row is tapped. onClick turns the field
 * into a Firestore key and a title, then picks the dialog: a choice list if the activity's
 * choiceArrays has the key, a slider built here for height and weight, or a text dialog otherwise.
 * On the slider, SeekBarListener and bindMeasurement fill the metric and imperial labels. The save
 * button writes the metric label into the row and the number into the activity through
 * updateField.
 */
package app.profile.tasks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;

// A profile-editor row: a choice list, the height / weight slider, or a text box (the about text gets four lines)
public final class RowClickListener implements View.OnClickListener {
    public final int index;
    public final TextView view;
    public final ProfileEditActivity activity;
    public final String field;

    public RowClickListener(int index, TextView view, ProfileEditActivity activity, String field) {
        this.index = index;
        this.view = view;
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final void onClick(View v) {
        ProfileEditActivity a = activity;
        // For field "eyecolor" the key is "user_eyecolor" and the title "Eyecolor"; an empty field
        // would make charAt(0) throw.
        String key = "user_" + field;
        String title = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        // The choice list is checked first, so a height or weight entry in choiceArrays would
        // replace the slider.
        String[] choices = (String[]) a.choiceArrays.get(key);
        if (choices != null) {
            a.showChoiceDialog(choices, view, key, title);
        } else if (field.equals("height") || field.equals("weight")) {
            showMeasurement(a, key, title);
        } else {
            a.showTextDialog(view, key, title, field.equals("about") ? 4 : 1);
        }
    }

    // Height 120-220 cm or weight 40-150 kg on a slider, shown in metric and imperial units
    private void showMeasurement(ProfileEditActivity a, String key, String title) {
        boolean height = key.equals("user_height");
        int offset = height ? 120 : 40;
        LinearLayout layout = new LinearLayout(a);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 24, 48, 0);
        TextView metric = new TextView(a);
        TextView imperial = new TextView(a);
        SeekBar bar = new SeekBar(a);
        bar.setMax(height ? 100 : 110);
        layout.addView(metric);
        layout.addView(imperial);
        layout.addView(bar);
        bar.setOnSeekBarChangeListener(new SeekBarListener(a, offset, metric, imperial, key));
        // Fallback when the row text holds no leading number: the slider's middle, 120 + 100/2 =
        // 170 for height and 40 + 110/2 = 95 for weight.
        int current = offset + bar.getMax() / 2;
        try {
            // The regex drops everything from the first non-digit on, so "175 cm" parses as 175;
            // text that starts with a non-digit becomes "" and throws, which keeps the fallback.
            current = Integer.parseInt(view.getText().toString().replaceAll("[^0-9].*", ""));
        } catch (NumberFormatException ignored) {
        }
        // A value below the offset, such as 100 for height, puts the bar at 0, which stands for
        // 120.
        bar.setProgress(Math.max(0, current - offset));
        // Fills the labels directly, because the seek bar listener only runs when the progress
        // changes, and at progress 0 it may not.
        a.bindMeasurement(offset + bar.getProgress(), metric, imperial, key);
        new AlertDialog.Builder(a).setTitle(title).setView(layout)
                .setPositiveButton(2131886830, (dialog, which) -> {
                    // The saved value is offset plus progress: progress 55 on the weight bar saves
                    // "95".
                    view.setText(metric.getText());
                    a.updateField(key, String.valueOf(offset + bar.getProgress()));
                })
                .setNeutralButton(2131886233, new ResetTextClickListener(0, view, a, key))
                .setNegativeButton(2131886221, null)
                .show();
    }
}
