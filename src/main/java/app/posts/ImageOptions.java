package app.posts;

import decode.BitmapFormat;
import app.chat.handlers.TagClickListener;
import request.ImageRequestOptions;
import strategy.CacheStrategy;

/**
 * Single options object shared across the whole app.
 */
public final class ImageOptions {

    public ImageOptions(com.bumptech.glide.m_2 requestManager) {
        this.requestManager = requestManager;
    }

    // ── Constants ─────────────────────────────────────────────────────────────
    public static final ImageRequestOptions DEFAULT_OPTIONS =
            new ImageRequestOptions()

                    .cacheStrategy(CacheStrategy.DEFAULT)

                    // RGB_565 uses half the memory of ARGB_8888
                    .format(BitmapFormat.PREFER_RGB_565)

                    .timeout(5_000)

                    .lock();

    // Separate copy of the default options
    public static final ImageRequestOptions OPTIONS_COPY =
            (ImageRequestOptions) DEFAULT_OPTIONS.clone();

    public static final TagClickListener
            DECODE_POOL = new TagClickListener(3);

    // ── Glide manager ─────────────────────────────────────────────────────────
    public final com.bumptech.glide.m_2 requestManager;
}
