/*
 * Handles successful Firestore reads for a post row, with kind deciding what to show on its view
 * holder. Kind 0 fills in the poster's name and kind 1 confirms an image deletion and hides the
 * image. Kind 2 opens a likes count editor seeded with the number of like documents, and any other
 * kind opens a date and time editor for the post's timestamp. Every branch first checks the
 * holder's busy flag and does nothing while it is set.
 */
package app.listeners;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A general {@link com.google.android.gms.tasks.OnSuccessListener} for use with posts data. Uses
 * the viewholder screen to show the loaded data: the poster's name, the image deletion notice, and
 * the editors for the likes count and the post timestamp.
 */
public final class PostDataCallback implements OnSuccessListener {
    /**
     * The kind of action or task to perform.
     */
    public final int kind;
    /**
     * The viewholder to show any dialogs or live data on.
     */
    public final PostViewHolder screen;

    /**
     * kind picks the branch in onSuccess; 0, 1 and 2 have their own cases, and any other value
     * edits the timestamp.
     */
    public PostDataCallback(PostViewHolder postScreen, int kind) {
        this.kind = kind;
        screen = postScreen;
    }

    @Override
    public void onSuccess(Object o) {
        switch (kind) {
            case 0:
                // o must be a DocumentSnapshot for kind 0 and the default branch and a
                // QuerySnapshot for kind 2, or the cast throws; kind 1 never reads it.
                DocumentSnapshot documentSnapshot = (DocumentSnapshot) o;
                if (screen.busy) {
                    return;
                }
                if (documentSnapshot.exists()) {
                    String displayName = documentSnapshot.getString("user_name");
                    // An empty or absent user_name leaves the current text in place, so only a
                    // real name replaces it.
                    if (!TextUtils.isEmpty(displayName)) {
                        screen.binding.userName.setText(displayName);
                    }
                } else {
                    // A missing user document shows a string resource instead, passed by its
                    // resource id.
                    screen.binding.userName.setText(2131886335);
                }
                break;
            case 1:
                if (screen.busy) return;
                Toast.makeText(screen.context, "Post image deleted", Toast.LENGTH_SHORT).show();
                screen.binding.image.setVisibility(View.GONE);
                break;
            case 2:
                QuerySnapshot querySnapshot = (QuerySnapshot) o;
                if (screen.busy) {
                    return;
                }
                // Likes are counted as the number of documents in the query result, so 12 like
                // documents give a count of 12.
                int likesCount = querySnapshot.size();
                EditText input = new EditText(screen.context);
                // Number input type keeps the field to digits.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText(String.valueOf(likesCount));
                input.setSelectAllOnFocus(true);
                // The Update listener receives the original count as well as the input field.
                new AlertDialog.Builder(screen.context).setTitle("Edit Likes Count").setView(input)
                        .setMessage("Current likes: " + likesCount).setPositiveButton("Update",
                                new LikesCountUpdateListener(screen, input, likesCount))
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
            default:
                documentSnapshot = (DocumentSnapshot) o;
                if (screen.busy) {
                    return;
                }
                // When the snapshot does not exist, a toast is shown and no editor opens.
                if (!documentSnapshot.exists()) {
                    Toast.makeText(screen.context, "Post is removed or deleted", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Date postDate = documentSnapshot.getDate("post_date");
                // A missing post_date falls back to the current time, so the pickers still open on
                // a valid value.
                if (postDate == null) {
                    postDate = new Date();
                }
                // Calendar splits the date into fields in the device's default time zone to seed
                // the pickers.
                Calendar cal = Calendar.getInstance();
                cal.setTime(postDate);

                ScrollView scrollView = new ScrollView(screen.context);
                LinearLayout layout = new LinearLayout(screen.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 10);

                EditText dateLabel = new EditText(screen.context);
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateLabel.setText("Current: " + sdf.format(postDate));
                // Disabled, this field only displays the current timestamp, and it is not passed
                // to any button handler.
                dateLabel.setEnabled(false);
                dateLabel.setTextSize(14);
                layout.addView(dateLabel);

                DatePicker datePicker = new DatePicker(screen.context);
                // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed;
                // null means no change listener is attached.
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), null);
                datePicker.setCalendarViewShown(false);
                layout.addView(datePicker);

                TimePicker timePicker = new TimePicker(screen.context);
                // A 24-hour view matches HOUR_OF_DAY, which runs from 0 to 23.
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                layout.addView(timePicker);

                scrollView.addView(layout);

                // Update hands both pickers to DialogClickHandler2 with kind 2, while the neutral
                // button goes to ActionClickListener with kind 1.
                new AlertDialog.Builder(screen.context).setTitle("Edit Post Timestamp")
                        .setView(scrollView)
                        .setPositiveButton("Update",
                                new DialogClickHandler2(screen, datePicker, timePicker, 2))
                        .setNeutralButton("Set to Now", new ActionClickListener(screen, 1))
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
        }
    }
}
