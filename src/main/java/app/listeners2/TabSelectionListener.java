/*
 * Tab listener whose behaviour depends on mode. In mode 0 the target must be a MainActivity:
 * selecting a tab moves the activity's ViewPager to that tab's position and tints its icon with
 * one colour resource, while unselecting tints it with another. Other modes do nothing, and
 * reselection is always ignored.
 */
package app.listeners2;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Main.MainActivity;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public TabSelectionListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int mode = this.mode;
        int position = tab.getPosition();
        switch (mode) {
            case 0:
                // In mode 0 a target that isn't a MainActivity fails with ClassCastException.
                MainActivity act = (MainActivity) this.target;
                ((ViewPager) act.binding.c).setCurrentItem(position);
                act.tintIcon(tab, 2131099720);
                return;
            /* Library code (material, TabLayout.ViewPagerOnTabSelectedListener): out of the build, see README.
            default:
                ((ViewPager) this.target).setCurrentItem(position);
                return;
            */
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        switch (this.mode) {
            case 0:
                String[] ss = MainActivity.EMPTY_STRINGS;
                ((MainActivity) this.target).tintIcon(tab, 2131099734);
                return;
            default:
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
