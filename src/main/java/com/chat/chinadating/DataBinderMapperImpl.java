/*
 * Maps two layouts to data bindings. A static SparseIntArray maps each layout resource id to type
 * 1 or 2, and bind turns a tagged root view into the matching binding. bind picks the layout from
 * the view's tag and validates that tag. Type 2 gathers the views, creates an
 * ActivityReportedCommentsBinding, stores it on the root view and requests a rebind, while type 1
 * gives an ActivityReportedBinding. collectDependencies adds the base-adapters mapper from the
 * data binding library.
 */
package com.chat.chinadating;

import bindings.ActivityReportedBinding;
import bindings.ActivityReportedCommentsBinding;

import binder.BinderMapper;
import binder.LayoutBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends BinderMapper {
    /**
     * Maps a layout id to its type; get returns 0 for an unmapped id, which bind treats as having
     * no binding.
     */
    public static final SparseIntArray layoutIds;

    static {
        int firstType = 1;
        int firstLayout = 2131492902;
        SparseIntArray ids = new SparseIntArray(2);
        layoutIds = ids;
        ids.put(firstLayout, firstType);
        int secondLayout = 2131492903;
        ids.put(secondLayout, 2);
    }

    public DataBinderMapperImpl() {
        super();
    }

    @Override
    public final List collectDependencies() {
        ArrayList dependencies = new ArrayList(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    @Override
    public final LayoutBinding bind(View view) {
        String message;
        // The lookup id comes from the tag: the reported-comments tag selects type 2, and any
        // other tag, including null, selects type 1.
        int layoutType = layoutIds.get("layout/activity_reported_comments_0".equals(view.getTag()) ? 2131492903 : 2131492902);
        LayoutBinding result = null;
        if (layoutType > 0) {
            Object tag = view.getTag();
            // A null tag is rejected with RuntimeException before the type is compared with the
            // tag.
            if (tag == null) {
                RuntimeException missingTag = new RuntimeException("view must have a tag");
                throw missingTag;
            }
            if (layoutType != 1) {
                if (layoutType == 2) {
                    if (!"layout/activity_reported_comments_0".equals(tag)) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("The tag for activity_reported_comments is invalid. Received: ");
                        message = builder.append(tag).toString();
                        throw new IllegalArgumentException(message);
                    }
                    Object[] views = new Object[7];
                    // Fills the seven slots using ActivityReportedCommentsBinding.viewIds; slot 0
                    // holds a ConstraintLayout whose tag is cleared below.
                    LayoutBinding.collectViews(view, views, ActivityReportedCommentsBinding.viewIds, true);
                    // The casts check that the bound views have the expected types.
                    FrameLayout frame = (FrameLayout) views[6];
                    FloatingActionButton button = (FloatingActionButton) views[5];
                    if (views[1] != null) {
                        LinearLayout header = (LinearLayout) views[1];
                    }
                    RecyclerView list = (RecyclerView) views[4];
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) views[3];
                    MaterialToolbar toolbar = (MaterialToolbar) views[2];
                    ActivityReportedCommentsBinding binding = new ActivityReportedCommentsBinding(view);
                    // dirtyFlags is -1 during setup, then set to 1 inside synchronized(binding)
                    // before requestRebind.
                    binding.dirtyFlags = -1L;
                    ((ConstraintLayout) views[0]).setTag(null);
                    view.setTag(2131296552, binding);
                    synchronized (binding) {
                        binding.dirtyFlags = 1L;
                    }
                    binding.requestRebind();
                    result = binding;
                }
            } else {
                // Type 1 requires its own exact tag; since every unrecognised tag maps to type 1,
                // such a tag ends up here and throws IllegalArgumentException.
                if (!"layout/activity_reported_0".equals(tag)) {
                    message = "The tag for activity_reported is invalid. Received: "
                            .concat(String.valueOf(tag));
                    throw new IllegalArgumentException(message);
                }
                result = new ActivityReportedBinding(view);
            }
        }
        // Stays null only when the looked-up type is 0 or neither 1 nor 2.
        return result;
    }
}
