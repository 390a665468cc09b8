/*
 * Wraps a Glide RequestManager for message images. load puts an image into a row's view and, the
 * first time a URL decodes, stores its width-to-height ratio and posts DispatchTask kind 3 with
 * the holder and the list. applyAspectRatio later sizes a view from such a ratio. preload walks
 * the list away from an anchor and asks Glide to fetch the upcoming images. It uses queuedItems,
 * preloadedItems and activeLoads to skip URLs already started, URLs in progress, and anything over
 * maxActive.
 */
package app.chat.messages;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chat.chinadating.Message.MessageClass;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the images of chat messages: into a row (remembering each image's aspect ratio and refreshing the row once
 * it is known) and ahead of the scroll position (preload). clickListener opens an image full screen.
 */
public final class ThumbnailPreloader {
    public static final Object REFRESH_PAYLOAD = new Object();

    public final RequestManager requestManager;
    public final Handler handler;
    /**
     * This shared counter goes up once for each non-null load and is never decremented here.
     */
    public final AtomicInteger requestCounter;
    public final int maxActive;
    /**
     * The list is held weakly. Once it has been collected, the row refresh after a new ratio is
     * skipped.
     */
    public WeakReference<RecyclerView> recyclerRef;
    public ImageClickListener clickListener;
    public final HashSet<String> queuedItems = new HashSet<>();
    public final HashSet<String> preloadedItems = new HashSet<>();
    public final AtomicInteger activeLoads = new AtomicInteger(0);
    public final Map<String, Float> aspectRatios = new ConcurrentHashMap<>();

    public ThumbnailPreloader(RequestManager requestManager, Handler handler, AtomicInteger requestCounter, int maxActive,
            WeakReference<RecyclerView> recyclerRef) {
        this.requestManager = requestManager;
        this.handler = handler;
        this.requestCounter = requestCounter;
        this.maxActive = maxActive;
        this.recyclerRef = recyclerRef;
    }

    public final void load(ImageView imageView, String url, MessageViewHolder holder, int attempt) {
        // A null URL cancels any pending request for this view and blanks it, so a recycled row
        // does not keep the previous message's image.
        if (url == null) {
            requestManager.clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        requestCounter.incrementAndGet();
        requestManager.load(url).into(new DrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                int w = resource.getIntrinsicWidth();
                int h = resource.getIntrinsicHeight();
                // A ratio is stored only once per URL, and only for positive sizes, which avoids
                // dividing by zero. For example, 800 by 600 stores 1.333.
                if (w > 0 && h > 0 && !aspectRatios.containsKey(url)) {
                    aspectRatios.put(url, (float) w / h);
                    RecyclerView recycler = recyclerRef.get();
                    if (recycler != null) handler.post(new DispatchTask(3, holder, recycler));
                }
            }
        });
    }

    public final void applyAspectRatio(ImageView imageView, Float ratio) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2, so only a fixed pixel width gets resized.
        if (params == null || params.width <= 0 || ratio == null || ratio <= 0f) return;
        // For example, a width of 600 with a ratio of 1.333 gives a height of 450.
        params.height = Math.round(params.width / ratio);
        imageView.setLayoutParams(params);
    }

    // Preloads the images of up to radius messages from anchor in the scroll direction
    public final void preload(List items, int anchor, int direction, int radius, AtomicBoolean loading,
            RequestManager manager) {
        // A direction of 0 counts as forward.
        int step = direction >= 0 ? 1 : -1;
        // The walk starts next to the anchor, not at it, and stops at either end of the list. For
        // example, anchor 10, direction -1 and radius 3 visit 9, 8 and 7.
        for (int i = 1, pos = anchor + step; i <= radius && pos >= 0 && pos < items.size(); i++, pos += step) {
            // When loading is cleared or the cap is reached, the whole walk ends, not just this
            // item.
            if (!loading.get() || activeLoads.get() >= maxActive) return;
            String url = ((MessageClass) items.get(pos)).getChatImage();
            // queuedItems.add returns false for a URL already queued, so the same URL is not
            // started twice at once.
            if (TextUtils.isEmpty(url) || preloadedItems.contains(url) || !queuedItems.add(url)) continue;
            activeLoads.incrementAndGet();
            try {
                // preload() only queues the fetch and returns, so the finally block frees the slot
                // right away. The URL is marked as preloaded only if the call did not throw.
                manager.load(url).preload();
                preloadedItems.add(url);
            } finally {
                queuedItems.remove(url);
                activeLoads.decrementAndGet();
            }
        }
    }
}
