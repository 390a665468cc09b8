/*
 * Builds an RTLAwareLayout in code with two text views, measures it at an exact width of 1000 with
 * its height left to itself, lays it out, and checks where the label and the value land.
 */
package com.chat.chinadating.Profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A profile row puts its label at the start edge and its value at the end edge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RTLAwareLayoutTest {
    @Test
    public void labelAtStartValueAtEnd() {
        RTLAwareLayout row = new RTLAwareLayout(RuntimeEnvironment.getApplication(), null);
        TextView label = new TextView(row.getContext());
        TextView value = new TextView(row.getContext());
        label.setText("Age");
        value.setText("30");
        row.addView(label);
        row.addView(value);

        // Exactly 1000 wide; the height spec is UNSPECIFIED, so the row decides its own height.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());

        assertEquals(1000, row.getMeasuredWidth());
        // The first child starts at the row's padding from the left edge, and the second ends that
        // padding short of the right edge: 1000 minus padding.
        assertEquals(row.padding, label.getLeft());
        assertEquals(1000 - row.padding, value.getRight());
        // With these one-line children the row's height equals its minHeight field.
        assertEquals(row.minHeight, row.getMeasuredHeight());
    }
}
