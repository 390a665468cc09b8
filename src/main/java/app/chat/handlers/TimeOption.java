package app.chat.handlers;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

/** One update-frequency choice of TimeSettingsActivity: its card, its labels, the stored value and its index. */
public final class TimeOption {

    public final CardView card;
    public final TextView[] labels;
    public final String value;
    public final byte index;
    public long lastClickTime;

    public TimeOption(CardView card, TextView[] labels, String value, byte index) {
        this.card = card;
        this.labels = labels;
        this.value = value;
        this.index = index;
    }
}
