package app.chat.handlers;

import android.view.View;

/**
 * View binding of MainActivity (kind 3): the root, c = the tabs' ViewPager, d = the TabLayout (field names as R8 left
 * them: ActionRunnable 5 reads binding.c / binding.d).
 */
public final class CallbackOwner {
    public final View root;
    public final View c;
    public final View d;
    public final int kind;
    public View toolbar;
    public View indicator;
    public View pager;

    public CallbackOwner(View root, View c, View d, int kind) {
        this.root = root;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    // Kind 5: SliderActivity's binding (root, toolbar, DotsIndicator, ViewPager)
    public CallbackOwner(View root, View toolbar, View indicator, View pager, int kind) {
        this(root, pager, indicator, kind);
        this.toolbar = toolbar;
        this.indicator = indicator;
        this.pager = pager;
    }
}
