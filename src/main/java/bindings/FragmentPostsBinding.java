/*
 * Holds the posts tab's views: the root layout, a frame for ads, the floating add button, the
 * pull-to-refresh layout and the post list. The constructor stores each reference unchanged with
 * no null checks, and the fields are final, so a binding always refers to the views it was created
 * with.
 */
package bindings;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

// View binding of the posts tab (layout fragment_posts)
public final class FragmentPostsBinding {
    public final LinearLayout root;
    public final FrameLayout adContainer;
    public final FloatingActionButton addButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    public FragmentPostsBinding(LinearLayout root, FrameLayout adContainer, FloatingActionButton addButton,
                                SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.root = root;
        this.adContainer = adContainer;
        this.addButton = addButton;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }
}
