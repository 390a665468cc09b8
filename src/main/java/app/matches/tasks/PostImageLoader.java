package app.matches.tasks;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

// Loads the card covers of the swipe screen: the same options for the preload and the card, so the card hits the cache
public final class PostImageLoader {
    public static final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop();
    public static final DrawableTransitionOptions fadeTransition = DrawableTransitionOptions.withCrossFade(200);
    public volatile RequestManager requestManager;
    public final List users;

    public PostImageLoader(RequestManager requestManager, List users) {
        this.requestManager = requestManager;
        this.users = users;
    }
}
