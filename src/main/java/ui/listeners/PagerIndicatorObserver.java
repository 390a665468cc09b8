/*
 * DataSetObserver that, whenever the observed data changes, rebinds the DotsIndicator by calling
 * setViewPager again with the stored pager.
 */
package ui.listeners;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.java.DotsIndicator;

public final class PagerIndicatorObserver extends DataSetObserver {
    public final DotsIndicator indicator;
    public final ViewPager pager;

    public PagerIndicatorObserver(DotsIndicator viewPagerIndicator, ViewPager viewPager) {
        super();
        indicator = viewPagerIndicator;
        pager = viewPager;
    }

    @Override
    public final void onChanged() {
        indicator.setViewPager(pager);
    }
}
