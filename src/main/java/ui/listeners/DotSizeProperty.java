/*
 * Lets a spring animation read and write a view's layout width in pixels.
 */
package ui.listeners;

import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/** The selected dot's width, animated by DotsIndicator's spring. */
public final class DotSizeProperty extends FloatPropertyCompat<View> {
    public DotSizeProperty() {
        super("DotsWidth");
    }

    @Override
    public float getValue(View view) {
        return view.getLayoutParams().width;
    }

    @Override
    public void setValue(View view, float value) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The float is truncated to whole pixels, so 23.8 becomes 23, and requestLayout makes the
        // new width take effect.
        params.width = (int) value;
        view.requestLayout();
    }
}
