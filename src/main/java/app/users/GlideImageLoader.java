/*
 * Loads a user image into an ImageView with Glide, skipping repeat requests for the same source,
 * and provides shared default request options.
 */
package app.users;

import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public abstract class GlideImageLoader
{
    public static final RequestOptions DEFAULT_OPTIONS = (RequestOptions)((RequestOptions)((RequestOptions)((RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).timeout(5000)).override(200, 200);

    public static void loadImage(RequestManager dst, String src, ImageView view)
    {
        // A null source or one under 5 characters becomes empty and is then loaded as a null
        // model. The view's tag holds the last source, so binding the same URL twice issues only
        // one request.
        if(src == null || src.length() < 5)
            src="";
        if(src.equals(view.getTag()))
            return;
        view.setTag(src);
        if(dst == null){
            view.setImageResource(2131231076);
            return;
        }else{
            ((RequestBuilder)((RequestBuilder)((RequestBuilder)((RequestBuilder)dst.load(src.isEmpty() ? null : src).placeholder(2131231075)).error(2131231076)).centerCrop()).dontAnimate()).into(view);
            return;
        }
    }

}
