/*
 * Shows the app settings screen: it binds the settings layout, wires its cards, links and toolbar
 * to shared click handlers, and shows the update-frequency choice read from the "app_settings"
 * preferences. The frequency shown is kept in the frequency field and refreshed from preferences
 * on each resume, where updateFrequencyInfo matches it against the value and label arrays held by
 * CacheTask3. checkPermission asks AdminCache whether access is allowed and requests it otherwise,
 * and it reveals the permission status view once access is granted; onResume repeats that check
 * until it succeeds. The binding is created in onCreate and nulled in onDestroy, and methods that
 * touch views return early when it is null.
 */
package com.chat.chinadating.Settings;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import handlers.CacheTask3;
import app.chat.handlers.SettingsClickListener2;
import app.chat.handlers.SettingsLoadTask;

import app.listeners.AdminCache;

import androidx.core.content.ContextCompat;

/* Library code (imports used only by the library code below): out of the build, see README.
import insets.Api30InsetsController;
*/

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import bindings.ActivitySettingsBinding;

import java.util.HashMap;

import com.google.android.play.core.appupdate.AppUpdateManager;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class ApplicationSettingsActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Set to true by checkPermission once AdminCache reports access. While it is false, each
     * onResume asks again.
     */
    public boolean permissionGranted;
    /**
     * The frequency value last shown. It starts null, so the first onResume always finds the
     * preference different and triggers a refresh.
     */
    public String frequency;
    public AppUpdateManager appUpdateManager;
    /**
     * Emptied in onDestroy together with dropping the binding.
     */
    public final HashMap cache = new HashMap<>(8);
    /**
     * Set in onCreate only after every required view is found, and cleared in onDestroy. Methods
     * that touch views check it for null first.
     */
    public ActivitySettingsBinding binding;

    /**
     * Returns without work when the activity is finishing or access was already recorded, so the
     * repeated calls from onResume cost only a flag check.
     */
    public final void checkPermission() {
        if (this.isFinishing()) {
            return;
        }

        if (this.permissionGranted) {
            return;
        }

        // When access is not yet allowed, the request gets two SettingsLoadTask callbacks built
        // with modes 0 and 1. The flag stays false, so the next onResume checks again.
        boolean has = AdminCache.isAllowed(this);
        if (!has) {
            AdminCache.requestAccess(
                    this,
                    new SettingsLoadTask(this, 0),
                    new SettingsLoadTask(this, 1)
            );
        } else {
            // The grant is recorded first so later calls return early. The status view is made
            // visible (0 is View.VISIBLE) only while the activity is alive and its views are still
            // bound.
            this.permissionGranted = true;
            if (!this.isFinishing()) {
                ActivitySettingsBinding current = this.binding;
                if (current != null) {
                    ((TextView) current.permissionStatus).setVisibility(0);
                }
            }
        }
    }

    /**
     * Fills the frequency name, icon and detail line for the current frequency value. The label is
     * taken from CacheTask3.entryLabels at the same index where the value matched in entryValues,
     * so the two arrays must be parallel, and labels must be at least as long as values.
     */
    public final void updateFrequencyInfo() {
        if (this.binding == null) {
            return;
        }

        String f = this.frequency;
        String[] l = CacheTask3.entryLabels;
        String[] e = CacheTask3.entryValues;

        // If either array is missing, CacheTask3.loadEntries is called and both arrays are read
        // again. If either is still null afterwards, nothing is shown.
        if (l == null || e == null) {
            CacheTask3.loadEntries(this);
            l = CacheTask3.entryLabels;
            e = CacheTask3.entryValues;
        }

        if (l != null && e != null) {
            int i = -1;

            // Linear search for the first equal value. A null frequency matches nothing because
            // equals(null) is false.
            for (int index = 0; index < e.length; ++index) {
                if (e[index].equals(f)) {
                    i = index;
                    break;
                }
            }

            // An unknown value leaves all three views as they were instead of showing a wrong
            // label.
            if (i < 0) {
                return;
            }

            ((TextView) binding.frequencyName).setText(l[i]);

            // Only "frequent" and "battery_saving" get their own icon and detail text. Any other
            // matched value, including the "balanced" default read in onResume, falls to the last
            // branch. Example: "battery_saving" found at index 2 of entryValues shows
            // entryLabels[2] with the 16-updates line.
            if ("frequent".equals(f)) {
                ((ImageView) this.binding.frequencyIcon).setImageResource(2131230920);
                ((TextView) this.binding.frequencyDetails).setText("410 updates/hour • 0% savings");
            } else if ("battery_saving".equals(f)) {
                ((ImageView) this.binding.frequencyIcon).setImageResource(2131230921);
                ((TextView) this.binding.frequencyDetails).setText("16 updates/hour • 96% savings");
            } else {
                ((ImageView) binding.frequencyIcon).setImageResource(2131230919);
                ((TextView) binding.frequencyDetails).setText("355 updates/hour • 13% savings");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so the root can be set as the content view below. Each
        // required child is then looked up in turn.
        View inflate = this.getLayoutInflater().inflate(2131492912, null, false);
        // i always holds the id of the view being looked up. When a lookup returns null, the
        // exception after the nested checks therefore names exactly that view.
        int i = 2131296399;
        // The app bar is only checked for presence and is not passed to the binding.
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(inflate, 2131296399);
        if (appBar != null) {
            i = 2131296465;
            CardView firstCardView = (CardView) ViewBindings.findChildViewById(inflate, 2131296465);
            if (firstCardView != null) {
                i = 2131296763;
                ImageView iconView = (ImageView) ViewBindings.findChildViewById(inflate, 2131296763);
                if (iconView != null) {
                    i = 2131296817;
                    CardView secondCardView = (CardView) ViewBindings.findChildViewById(inflate, 2131296817);
                    if (secondCardView != null) {
                        i = 2131296881;
                        TextView firstTextView = (TextView) ViewBindings.findChildViewById(inflate, 2131296881);
                        if (firstTextView != null) {
                            i = 2131296882;
                            CardView thirdCardView = (CardView) ViewBindings.findChildViewById(inflate, 2131296882);
                            if (thirdCardView != null) {
                                i = 2131296883;
                                CardView fourthCardView = (CardView) ViewBindings.findChildViewById(inflate, 2131296883);
                                if (fourthCardView != null) {
                                    i = 2131296884;
                                    LinearLayout rowLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131296884);
                                    if (rowLayout != null) {
                                        i = 2131297511;
                                        TextView secondTextView = (TextView) ViewBindings.findChildViewById(inflate, 2131297511);
                                        if (secondTextView != null) {
                                            i = 2131297468;
                                            TextView thirdTextView = (TextView) ViewBindings.findChildViewById(inflate, 2131297468);
                                            if (thirdTextView != null) {
                                                i = 2131297469;
                                                TextView fourthTextView = (TextView) ViewBindings.findChildViewById(inflate, 2131297469);
                                                if (fourthTextView != null) {
                                                    i = 2131297470;
                                                    TextView fifthTextView = (TextView) ViewBindings.findChildViewById(inflate, 2131297470);
                                                    if (fifthTextView != null) {
                                                        i = 2131297512;
                                                        TextView sixthTextView = (TextView) ViewBindings.findChildViewById(inflate, 2131297512);
                                                        if (sixthTextView != null) {
                                                            i = 2131297552;
                                                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, 2131297552);
                                                            if (toolbar != null) {
                                                                // Reached only when all lookups succeeded. The
                                                                // inflated root is cast to CoordinatorLayout for the
                                                                // binding.
                                                                CoordinatorLayout root = (CoordinatorLayout) inflate;
                                                                this.binding = new ActivitySettingsBinding(root,
                                                                        firstCardView,
                                                                        iconView,
                                                                        secondCardView,
                                                                        firstTextView,
                                                                        thirdCardView,
                                                                        fourthCardView,
                                                                        rowLayout,
                                                                        secondTextView,
                                                                        thirdTextView,
                                                                        fourthTextView,
                                                                        fifthTextView,
                                                                        sixthTextView,
                                                                        toolbar);
                                                                this.setContentView(root);
                                                                // The toolbar must be installed as the support
                                                                // action bar before getSupportActionBar can return
                                                                // it for the title and up arrow.
                                                                this.setSupportActionBar((Toolbar) this.binding.toolbar);
                                                                ActionBar actionBar = this.getSupportActionBar();
                                                                if (actionBar != null) {
                                                                    actionBar.setTitle(2131886158);
                                                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                                                    actionBar.show();
                                                                }

                                                                Window window = this.getWindow();
                                                                // White status bar. The light-status-bar appearance
                                                                // set below makes its icons dark so they stay
                                                                // visible against it.
                                                                window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                                                View decorView = window.getDecorView();
                                                                /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                                                AccountBinding decorBinding = new AccountBinding(decorView);
                                                                */
                                                                View decorBinding = (decorView);
                                                                WindowInsetsControllerCompat insetsController;
                                                                // Every SDK branch builds the same compat controller
                                                                // from the window and the decor view.
                                                                if (Build.VERSION.SDK_INT >= 30) {
                                                                    WindowInsetsController platformController = window.getInsetsController();
                                                                    insetsController = new WindowInsetsControllerCompat(window, decorBinding);
                                                                    /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                                                    ((Api30InsetsController) insetsController).window = window;
                                                                    */
                                                                } else if (Build.VERSION.SDK_INT >= 26) {
                                                                    insetsController = new WindowInsetsControllerCompat(window, decorBinding);
                                                                } else {
                                                                    insetsController = Build.VERSION.SDK_INT >= 23 ? new WindowInsetsControllerCompat(window, decorBinding) : new WindowInsetsControllerCompat(window, decorBinding);
                                                                }

                                                                insetsController.setAppearanceLightStatusBars(true);
                                                                // One listener instance with mode 0 serves the
                                                                // cards, the option row, the links and the
                                                                // permission status. The toolbar navigation uses
                                                                // mode 1 and the extra card uses mode 2.
                                                                SettingsClickListener2 clickListener = new SettingsClickListener2(this, 0);
                                                                ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(new SettingsClickListener2(this, 1));
                                                                ((CardView) this.binding.secondCard).setOnClickListener(clickListener);
                                                                ((LinearLayout) this.binding.optionRow).setOnClickListener(clickListener);
                                                                ((CardView) this.binding.thirdCard).setOnClickListener(clickListener);
                                                                ((CardView) this.binding.firstCard).setOnClickListener(clickListener);
                                                                ((TextView) this.binding.firstLink).setOnClickListener(clickListener);
                                                                ((TextView) this.binding.thirdLink).setOnClickListener(clickListener);
                                                                ((TextView) this.binding.secondLink).setOnClickListener(clickListener);
                                                                ((CardView) this.binding.extraCard).setOnClickListener(new SettingsClickListener2(this, 2));
                                                                ((TextView) this.binding.permissionStatus).setOnClickListener(clickListener);
                                                                // Access is checked once on creation, and onResume
                                                                // repeats the check while access is still missing.
                                                                this.checkPermission();
                                                                // The mode 2 task runs on a new thread, so onCreate
                                                                // returns without waiting for it.
                                                                SettingsLoadTask loadTask = new SettingsLoadTask(this, 2);
                                                                (new Thread(loadTask)).start();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup failed. The message names the resource id left in i; for
        // example, if only the toolbar is missing, i holds the toolbar id.
        String resourceName = inflate.getResources().getResourceName(i);
        String message = "Missing required view with ID: ".concat(resourceName);
        throw new NullPointerException(message);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Tells the shared tracker the screen left the foreground. onResume sets it back, but only
        // when a binding exists.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without a binding no view can be updated, so the foreground flag, the refresh and the
        // permission check are all skipped.
        if (this.binding == null) {
            return;
        }

        ActivityTracker.instance.setForeground(true);
        SharedPreferences pref = this.getSharedPreferences("app_settings", 0);
        // A missing preference defaults to "balanced". Example: on the first resume frequency is
        // null and "balanced" differs from it, so the field is set and the views are filled. A
        // later resume with the same stored value skips the refresh.
        String freq = pref.getString("time_update_frequency", "balanced");

        if (!freq.equals(this.frequency)) {
            this.frequency = freq;
            this.updateFrequencyInfo();
        }

        if (!this.permissionGranted) {
            this.checkPermission();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping the cached entries and the binding means later calls into checkPermission or
        // updateFrequencyInfo find no views to touch.
        this.cache.clear();
        this.binding = null;
    }

}
