package ui.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

// Stand-in for the banner ad: no ad SDK is available, so the ad container stays empty and hidden
public final class BannerAds {
    private BannerAds() {
    }

    public static void show(Activity activity, FrameLayout container) {
        if (container == null) return;
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
