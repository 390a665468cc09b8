package app.listeners2;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Main.MainActivity;

import tabs.TabEntry;
import tabs.TabListener;

public final class TabSelectionListener implements TabListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public TabSelectionListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void selectTab(TabEntry tab) {
        int mode = this.mode;
        int position = tab.position;
        switch (mode) {
            case 0:
                MainActivity act = (MainActivity) this.target;
                ((ViewPager) act.binding.viewPager).setCurrentItem(position);
                act.tintIcon(tab, 2131099720);
                return;
            default:
                ((ViewPager) this.target).setCurrentItem(position);
                return;
        }
    }

    @Override
    public final void reselectTab(TabEntry tab) {
        switch (this.mode) {
            case 0:
                String[] ss = MainActivity.EMPTY_STRINGS;
                ((MainActivity) this.target).tintIcon(tab, 2131099734);
                return;
            default:
        }
    }
}
