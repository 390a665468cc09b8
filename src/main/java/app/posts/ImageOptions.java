package app.posts;

import com.bumptech.glide.load.DecodeFormat;
import app.chat.handlers.TagClickListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Single options object shared across the whole app.
 */
public final class ImageOptions {

    /**
     * Only the request manager varies per instance; the option sets and DECODE_POOL below are
     * static and shared by every instance.
     */
    public ImageOptions(com.bumptech.glide.RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    // ── Constants ─────────────────────────────────────────────────────────────
    public static final RequestOptions defaults =
            new RequestOptions()

                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                    // RGB_565 uses half the memory of ARGB_8888
                    .format(DecodeFormat.PREFER_RGB_565)

                    .timeout(5_000)

                    .lock();

    // Separate copy of the default options
    public static final RequestOptions OPTIONS_COPY =
            (RequestOptions) defaults.clone();

    /**
     * One static instance built with the argument 3, created once when the class loads.
     */
    public static final TagClickListener
            DECODE_POOL = new TagClickListener(3);

    // ── Glide manager ─────────────────────────────────────────────────────────
    public final com.bumptech.glide.RequestManager requestManager;
}
