/*
 * A RecyclerView row holder for the user search screen, which shows the avatar and gives the row a
 * ripple background when built. postStatus forwards non-empty text to the main thread unless the
 * holder is closed. formatTimestamp renders a Firestore timestamp as an English date string.
 * addFormField appends a striped label and EditText row to a container and returns the field so
 * that edits can be read back.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import bindings.FlagUserItemBinding;

import com.chat.chinadating.Reports.UserSearchActivity;
import com.chat.chinadating.java.Circle;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ProfileEditPresenter extends RecyclerView.ViewHolder {

    /**
     * Static and bound to the main Looper, so every holder posts through one Handler and
     * postStatus can be called from any thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    public final FlagUserItemBinding binding;
    public final UserSearchActivity            activity;
    public final FirebaseFirestore             firestore;
    public final Context                       context;

    /**
     * Once true, postStatus drops new text; nothing in this class sets it.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * volatile makes a write from one thread visible to readers on other threads without locking.
     */
    public volatile String userUid;

    public static final Object LOCK = new Object();

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public ProfileEditPresenter(FlagUserItemBinding binding, FirebaseFirestore firestore, UserSearchActivity activity) {
        // The binding root becomes itemView, so it must be a LinearLayout or this cast throws.
        super((LinearLayout) binding.root);

        this.binding = binding;
        this.firestore = firestore;
        this.activity = activity;
        Context context = ((LinearLayout) this.binding.root).getContext();
        this.context = context;
        // Setup is skipped when the root view yields no context.
        if (context != null) {
            this.setUpActivityDefaults(context);
        }
    }

    private void setUpActivityDefaults(Context context) {

        // Avatar circle
        Circle circle = (Circle) this.binding.avatar;
        circle.setVisibility(View.VISIBLE);
        circle.setImageResource(2131231076);

        // Make the row clickable with the theme's ripple background
        LinearLayout linear = (LinearLayout) this.binding.rowLayout;
        linear.setClickable(true);
        linear.setFocusable(true);
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, outValue receives the resource id of the theme's
        // selectableItemBackground, which gives the row its touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        linear.setBackgroundResource(outValue.resourceId);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    public final void postStatus(String text) {
        // Null or empty text is ignored, as is any call made once closed is true; the check runs
        // on the caller's thread.
        if (!TextUtils.isEmpty(text) && !this.closed.get()) {
            // UiTaskRunner code 5 receives this holder and the text and runs on the main thread.
            mainHandler.post(new UiTaskRunner(
                    5,
                    this,
                    text
            ));
        }
    }

    /**
     * A null timestamp yields Not set; otherwise the pattern gives day, full English month name
     * and year, then the time and the zone offset after UTC, such as UTC+0000, using the device's
     * default time zone.
     */
    public static String formatTimestamp(com.google.firebase.Timestamp ts) {
        if (ts != null) {
            Locale englishLocale = java.util.Locale.ENGLISH;
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy 'at' HH:mm:ss 'UTC'Z", englishLocale);
            return dateFormat .format(ts.toDate());
        }
        else return "Not set";
    }

    public final EditText addFormField(LinearLayout container, String key, String value) {
        // The child count taken before adding picks the stripe: even indexes get the first colour
        // and odd indexes the second, so the third row, index 2, gets the first.
        int rowIndex = container.getChildCount();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Padding, margins, corner radius and stroke are in raw pixels, not dp.
        row.setPadding(24, 16, 24, 16);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(rowIndex % 2 == 0 ? 0xFFF8F9FA : 0xFFFFFFFF);
        bg.setCornerRadius(12f);
        bg.setStroke(1, 0xFFE9ECEF);
        row.setBackground(bg);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 0, 6);
        row.setLayoutParams(rowParams);

        TextView keyLabel = new TextView(context);
        // toUpperCase without a Locale uses the device default, and a null key throws here.
        keyLabel .setText(key.toUpperCase());
        keyLabel .setTypeface(null, Typeface.BOLD);
        keyLabel .setTextColor(0xFF495057);
        keyLabel .setTextSize(10f);
        keyLabel .setLetterSpacing(0.08f);
        keyLabel .setPadding(0, 0, 0, 4);

        EditText valueField = new EditText(context);
        // A null value shows as an empty field.
        valueField.setText(value != null ? value : "");
        valueField.setTextColor(0xFF212529);
        valueField .setTextSize(14f);
        GradientDrawable underline = new GradientDrawable();
        underline.setShape(GradientDrawable.RECTANGLE);
        underline.setColor(0xFFE9ECEF);
        underline.setSize(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        // The one-layer LayerDrawable with a 2-pixel-high rectangle replaces the platform's
        // default EditText background.
        valueField.setBackground(new LayerDrawable(new Drawable[]{underline}));
        valueField.setPadding(0, 8, 0, 8);
        LinearLayout.LayoutParams valParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        valueField             .setLayoutParams(valParams);

        row.addView(keyLabel);
        row.addView(valueField );
        container.addView(row);

        // Returned so the caller can read the edited text later.
        return valueField ;
    }
}
