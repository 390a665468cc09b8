/*
 * Filters text typed into a number picker. It first cancels any pending selection. With no
 * displayed values, it rejects edits that would exceed maxValue or have more digits than it. With
 * displayed values, it accepts only a case-insensitive prefix of one of them and completes the
 * rest.
 */
package ui.listeners;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

import com.chat.chinadating.java.NumberPicker;

public final class PickerKeyListener extends NumberKeyListener {
    public final NumberPicker picker;

    public PickerKeyListener(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final char[] getAcceptedChars() {
        return NumberPicker.ACCEPTED_CHARS;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Cancels a queued selection so it cannot act on text that is about to change.
        if (picker.setSelectionCommand != null && picker.setSelectionCommand.posted) {
            picker.setSelectionCommand.view.removeCallbacks(picker.setSelectionCommand);
            picker.setSelectionCommand.posted = false;
        }
        if (picker.displayedValues == null) {
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }

            // The full field text as it would read after this edit.
            String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
            if ("".equals(result)) {
                return result;
            }
            int val;
            matched: {
                String str;
                if (picker.displayedValues != null) {
                    str = result.toLowerCase();
                    for (int i = 0; i < picker.displayedValues.length; i++) {
                        if (picker.displayedValues[i].toLowerCase().startsWith(str)) {
                            val = picker.minValue + i;
                            break matched;
                        }
                    }
                } else {
                    str = result;
                }
                try {
                    val = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    val = picker.minValue;
                }
            }
            // With maxValue 59, typing "6" is accepted, "60" is rejected as over the maximum, and
            // "123" is rejected as too long. Text that does not parse falls back to minValue, so
            // only the length check applies to it.
            return (val > picker.maxValue || result.length() > String.valueOf(picker.maxValue).length()) ? "" : filtered;
        } else {
            CharSequence filtered = String.valueOf(source.subSequence(start, end));
            if (TextUtils.isEmpty(filtered)) {
                return "";
            }
            String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
            // The match ignores case, and the first displayed value that matches wins.
            String str = result.toLowerCase();
            for (String item : picker.displayedValues) {
                if (item.toLowerCase().startsWith(str)) {
                    // The selection runs from the end of the typed text to the end of the item;
                    // typing "ja" against "January" gives 2 to 7.
                    final int subSelStart = result.length();
                    final int subSelEnd = item.length();

                    if (picker.setSelectionCommand == null) {
                        picker.setSelectionCommand = new SelectionRunnable(picker.inputText);
                    } else {
                        picker.setSelectionCommand.start = subSelStart;
                        picker.setSelectionCommand.end = subSelEnd;
                        if (!picker.setSelectionCommand.posted) {
                            picker.setSelectionCommand.view.post(picker.setSelectionCommand);
                            picker.setSelectionCommand.posted = true;
                        }
                    }
                    // Returns the item's remainder from the edit position, so the field shows the
                    // whole item.
                    return item.subSequence(dstart, item.length());
                }
            }
            // Text that matches no displayed value is rejected.
            return "";
        }
    }
}
