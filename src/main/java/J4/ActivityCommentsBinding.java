package J4;

import android.view.View;

/**
 * View binding merged by R8 (root, four views, kind): 14 = CommentsActivity (layout 2131493042: ad container,
 * list, pull-to-refresh, toolbar), 19 = BirthdayFragment (day, month, year pickers, age text).
 */
public final class ActivityCommentsBinding {
    public final View root;
    public final View adContainer;
    public final View recyclerView;
    public final View swipeRefresh;
    public final View toolbar;
    public final int kind;

    public ActivityCommentsBinding(View root, View adContainer, View recyclerView, View swipeRefresh, View toolbar, int kind) {
        this.root = root;
        this.adContainer = adContainer;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.kind = kind;
    }
}
