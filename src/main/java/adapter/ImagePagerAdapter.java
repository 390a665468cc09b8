/*
 * Supplies ViewPager pages for a list of image URLs. Each page is a new ZoomableImage that Glide
 * fills from the URL at that position and that is added to the container full size. The view
 * itself serves as the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes the key as a view.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.chat.chinadating.java.ZoomableImage;

import java.util.ArrayList;

/** Pages of SliderActivity: one zoomable cover image per URL. */
public final class ImagePagerAdapter extends PagerAdapter {

    public final Activity activity;
    public final ArrayList<String> urls;

    public ImagePagerAdapter(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public final int getCount() {
        return urls.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built for every page the pager instantiates. Nothing is reused here, so
        // destroyItem only has to detach it.
        ZoomableImage image = new ZoomableImage(activity, null);
        Glide.with(activity).load(urls.get(position)).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning the view makes it the key that the pager later hands back to destroyItem and
        // isViewFromObject.
        return image;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
