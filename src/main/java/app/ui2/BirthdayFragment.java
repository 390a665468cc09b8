/*
 * Collects a birth date with three number pickers for day, month and year, and derives the age
 * from them. onViewCreated sets each picker's range and default, attaches a CacheListener to each
 * picker, restores a stored "day-month-year" string and calls updateAge. updateAge computes the
 * age, shows it, and writes both the date and the age to preferences when isInputValid passes.
 * isInputValid needs a stored date to have been loaded and the age to lie within ageRange.
 */
package app.ui2;

import J4.ActivityCommentsBinding;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callbacks.CacheListener;

import com.chat.chinadating.java.NumberPicker;

import java.util.Calendar;

import androidx.viewbinding.ViewBindings;

public final class BirthdayFragment extends BaseFormFragment {

    // Preference keys for the age and the birth date
    public static final String[] prefKeys = {"string_birthage", "string_birthday"};

    // Min/max age range for validation
    public static final int[] ageRange = {14, 85};

    public FragmentBirthdayBinding binding;

    public final NumberPicker[] pickers = new NumberPicker[3]; // day, month, year
    public TextView ageText;
    /**
     * Stays -1 until updateAge first runs, which fails the ageRange check.
     */
    public int age = -1;
    /**
     * Set only when a three-part stored date is loaded in onViewCreated; isInputValid rejects all
     * input while it is false.
     */
    public boolean hasSavedDate = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493081, container, false);
        // Bind the layout's views by hand; a missing one is reported by its resource name
        int missingId = 2131296868;
        if ((LinearLayout) ViewBindings.findChildViewById(view, 2131296868) != null) {
            missingId = 2131296998;
            NumberPicker dayPicker = (NumberPicker) ViewBindings.findChildViewById(view, 2131296998);
            if (dayPicker != null) {
                missingId = 2131296999;
                NumberPicker monthPicker = (NumberPicker) ViewBindings.findChildViewById(view, 2131296999);
                if (monthPicker != null) {
                    missingId = 2131297000;
                    NumberPicker yearPicker = (NumberPicker) ViewBindings.findChildViewById(view, 2131297000);
                    if (yearPicker != null) {
                        ScrollView root = (ScrollView) view;
                        TextView ageView = (TextView) ViewBindings.findChildViewById(view, 2131297474);
                        if (ageView != null) {
                            binding = new FragmentBirthdayBinding(root, dayPicker, monthPicker, yearPicker, ageView, 19);
                            return root;
                        }
                        missingId = 2131297474;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int[] array1 = {1, 31}; // days
        int[] array2 = {1, 12}; // months
        Calendar calendar = Calendar.getInstance();
        // Calendar field 1 is YEAR, so the years run from the current year minus 85 to the current
        // year minus 14, e.g. 1939 to 2010 when the year is 2024.
        int[] array3 = {calendar.get(1) - ageRange[1], calendar.get(1) - ageRange[0]}; // years
        int[][] arrays = {array1, array2, array3};

        pickers[0] = (NumberPicker) binding.first;
        pickers[1] = (NumberPicker) binding.second;
        pickers[2] = (NumberPicker) binding.third;
        ageText = (TextView) binding.fourth;

        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = pickers[i];
            picker.setMinValue(arrays[i][0]);
            picker.setMaxValue(arrays[i][1]);
            // Day and month start at 1 and the year at eighteen years back, so the default date is
            // January 1 of that year, which gives an age of 18.
            int value = 1;
            if (i == 2) {
                value = calendar.get(1) - 18;
            }
            picker.setValue(value);
        }

        // Twelve string resources are shown in this order for the month picker's values 1 to 12.
        pickers[1].setDisplayedValues(new String[]{
                getString(2131886949), getString(2131886936),
                getString(2131886963), getString(2131886917),
                getString(2131886964), getString(2131886951),
                getString(2131886950), getString(2131886918),
                getString(2131886986), getString(2131886971),
                getString(2131886970), getString(2131886929)
        });

        for (NumberPicker picker : pickers) {
            picker.setOnValueChangedListener(new CacheListener(this, 29));
        }

        // Load saved date
        try {
            // The date is stored as day-month-year, e.g. "5-3-2000" sets day 5, month 3 and year
            // 2000; the empty default splits into one part and is skipped.
            String savedDate = prefs.getString(prefKeys[1], "");
            String[] dateParts = savedDate.split("-");
            if (dateParts.length == 3) {
                hasSavedDate = true;
                for (int i = 0; i < pickers.length; i++) {
                    // A non-numeric part throws NumberFormatException, which is caught below after
                    // the earlier pickers have already been set.
                    pickers[i].setValue(Integer.parseInt(dateParts[i]));
                }
            }
            updateAge();
        } catch (Exception e) {
            // The age is still computed and shown when the stored date cannot be read.
            updateAge();
        }
    }

    @Override
    public final boolean isInputValid() {
        // Both bounds are inclusive, so ages 14 and 85 pass.
        return hasSavedDate && age >= ageRange[0] && age <= ageRange[1];
    }

    @Override
    public final void showValidationError() {
        showError(getString(2131886764));
    }

    public final void updateAge() {
        Calendar todayCal = Calendar.getInstance();
        Calendar selectedCal = Calendar.getInstance();
        // Calendar months count from 0, hence the minus one; the default lenient Calendar rolls an
        // impossible date such as day 31 of month 2 into the following month instead of failing.
        selectedCal.set(pickers[2].getValue(), pickers[1].getValue() - 1, pickers[0].getValue());

        // Calculate age
        age = todayCal.get(1) - selectedCal.get(1);
        // Field 6 is DAY_OF_YEAR. The year difference drops by one while this year's day is still
        // before the birth day, e.g. day 100 of 2024 against day 150 of 2000 gives 24 minus 1,
        // which is 23.
        if (todayCal.get(6) < selectedCal.get(6)) {
            age--;
        }

        // The label is a string resource followed by the number.
        ageText.setText(new SpannableStringBuilder().append(getString(2131886913)).append(String.valueOf(age)));

        // Values are saved only for valid input, so an out-of-range pick never overwrites the
        // stored date; apply writes in the background.
        if (isInputValid()) {
            editor
                    .putString(prefKeys[1], pickers[0].getValue() + "-" + pickers[1].getValue() + "-" + pickers[2].getValue())
                    .putString(prefKeys[0], String.valueOf(age))
                    .apply();
        }
    }
}
