package app.posts;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// The posts tab's pull-to-refresh and the result of the new-post screen: both load the posts newer than the newest shown
public final class PostsListener implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    public final PostsFragment binding; // the posts tab (PostMenuClickListener reads it under this name)

    public PostsListener(PostsFragment fragment) {
        this.binding = fragment;
    }

    @Override
    public final void onRefresh() {
        if (binding.isReady()) binding.loadNextPage();
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK && binding.isReady()) binding.loadNextPage();
    }
}
