/*
 * Shows three update-frequency choices as cards and marks the one that matches the stored
 * "time_update_frequency" value. onCreate inflates and checks the layout, styles the status bar,
 * and builds two rounded card backgrounds keyed by stroke color. It then wraps each card, its
 * three labels and its frequency key in a TimeOption and hands the stored choice to selectCard and
 * highlightLabels. Those two methods share the selectedCard, backgrounds and optionGroups fields,
 * so both need onCreate to have filled them first. The lifecycle methods report foreground state
 * to ActivityTracker, and onDestroy dismisses the snackbar and drops view references.
 */
package com.chat.chinadating.Settings;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.TimeOption;
import app.chat.handlers.TimeSettingsClickHandler;

import androidx.core.content.ContextCompat;

import databinding.TimeSettingsBinding;


import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/* Library code (imports used only by the library code below): out of the build, see README.
import b0.n_2;
*/

import com.chat.chinadating.Main.MainApplication;
import com.chat.chinadating.R;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class TimeSettingsActivity extends AppCompatActivity {
    public TimeSettingsBinding binding;
    public MainApplication app;
    public SharedPreferences prefs;
    public float density;
    /**
     * The card drawn as selected, or null before the first selectCard call; selectCard reads it to
     * restyle the previous choice.
     */
    public CardView selectedCard;
    /**
     * Index i holds the option for FREQUENCIES[i], so the index found in the stored preference
     * also picks the card.
     */
    public final TimeOption[] optionGroups = new TimeOption[3];
    public Snackbar snackbar;
    /**
     * Holds the two card backgrounds, keyed by their stroke colors: light grey for unselected and
     * blue for selected.
     */
    public final SparseArray<Drawable> backgrounds = new SparseArray<Drawable>(2);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One listener instance is shared by all three cards.
     */
    public final TimeSettingsClickHandler optionClickListener = new TimeSettingsClickHandler(this, 0);

    public static final String[] FREQUENCIES = {"frequent", "balanced", "battery_saving"};

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Turns on hardware acceleration for this window before any content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        View view = getLayoutInflater().inflate(2131492909, null, false);
        // The layout must contain these views even though this screen doesn't use them
        requireView(view, 2131296399);
        CardView balancedCard = (CardView) requireView(view, 2131296463);
        CardView batterySavingCard = (CardView) requireView(view, 2131296464);
        CardView frequentCard = (CardView) requireView(view, 2131296467);
        requireView(view, 2131296686);
        requireView(view, 2131296687);
        requireView(view, 2131296689);
        TextView balancedSubtitle = (TextView) requireView(view, 2131297496);
        TextView batterySavingSubtitle = (TextView) requireView(view, 2131297497);
        TextView frequentSubtitle = (TextView) requireView(view, 2131297498);
        requireView(view, 2131297502);
        requireView(view, 2131297503);
        requireView(view, 2131297504);
        TextView balancedTitle = (TextView) requireView(view, 2131297505);
        TextView batterySavingTitle = (TextView) requireView(view, 2131297506);
        TextView frequentTitle = (TextView) requireView(view, 2131297507);
        TextView balancedDetail = (TextView) requireView(view, 2131297508);
        TextView batterySavingDetail = (TextView) requireView(view, 2131297509);
        TextView frequentDetail = (TextView) requireView(view, 2131297510);
        Toolbar toolbar = (Toolbar) requireView(view, 2131297555);
        CoordinatorLayout root = (CoordinatorLayout) view;
        // Gathers the checked views into the binding so later code reaches them through named
        // fields.
        binding = new TimeSettingsBinding(root, balancedCard, batterySavingCard, frequentCard, balancedSubtitle,
                batterySavingSubtitle, frequentSubtitle, balancedTitle, batterySavingTitle, frequentTitle,
                balancedDetail, batterySavingDetail, frequentDetail, toolbar);
        setContentView(root);

        // Scale factor from dp to pixels, used for corner radius, stroke width and elevation.
        density = getResources().getDisplayMetrics().density;
        prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        app = (MainApplication) getApplication();

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        c0 keyboardController = new c0(window.getDecorView());
        */
        View keyboardController = (window.getDecorView());
        WindowInsetsControllerCompat insetsController;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, keyboardController);
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.c = window;
            */
            insetsController = api30Controller;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            insetsController = new WindowInsetsControllerCompat(window, keyboardController);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insetsController = new WindowInsetsControllerCompat(window, keyboardController);
        } else {
            insetsController = new WindowInsetsControllerCompat(window, keyboardController);
        }
        // Light status bar appearance gives dark status icons, so they stay visible on the white
        // status bar set above.
        insetsController.setAppearanceLightStatusBars(true);

        // Converts dp to pixels: at density 2.0 the radius is 24px and the stroke is 2px; at 1.5
        // the cast truncates the stroke to 1px.
        float cr = 12 * density;
        int sw = (int) (1 * density);

        GradientDrawable unselected = new GradientDrawable();
        unselected.setShape(GradientDrawable.RECTANGLE);
        unselected.setCornerRadius(cr);
        unselected.setColor(Color.WHITE);
        unselected.setStroke(sw, 0xFFE0E0E0);
        // Both drawables share radius and fill and differ only in stroke color, so selectCard can
        // swap a card's look by changing its background.
        backgrounds.put(0xFFE0E0E0, unselected);

        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setCornerRadius(cr);
        selected.setColor(Color.WHITE);
        selected.setStroke(sw, 0xFF4287F5);
        backgrounds.put(0xFF4287F5, selected);

        // Built once with a short duration; onDestroy dismisses it if it is still shown or queued.
        snackbar = Snackbar.make(binding.root, binding.root.getResources().getText(R.string.no_connection_status), Snackbar.LENGTH_SHORT);

        setSupportActionBar(binding.toolbar);
        ActionBar sab = getSupportActionBar();
        if (sab != null) {
            sab.setTitle(R.string.time_settings_title);
            sab.setDisplayHomeAsUpEnabled(true);
        }
        // Registered only on the toolbar's navigation icon, with a different handler mode than the
        // card listener.
        binding.toolbar.setNavigationOnClickListener(new TimeSettingsClickHandler(this, 1));

        optionGroups[0] = new TimeOption(binding.frequentCard,
                new TextView[]{binding.frequentTitle, binding.frequentSubtitle, binding.frequentDetail},
                FREQUENCIES[0], (byte) 0);
        optionGroups[1] = new TimeOption(binding.balancedCard,
                new TextView[]{binding.balancedTitle, binding.balancedSubtitle, binding.balancedDetail},
                FREQUENCIES[1], (byte) 1);
        optionGroups[2] = new TimeOption(binding.batterySavingCard,
                new TextView[]{binding.batterySavingTitle, binding.batterySavingSubtitle, binding.batterySavingDetail},
                FREQUENCIES[2], (byte) 2);

        for (int i = 0; i < 3; i++) {
            // Storing the TimeOption as the card's tag lets the one shared listener identify the
            // clicked option from the view alone.
            optionGroups[i].card.setTag(optionGroups[i]);
            optionGroups[i].card.setOnClickListener(optionClickListener);
        }

        // Unknown stored values fall back to "balanced"
        String freq = prefs.getString("time_update_frequency", "balanced");
        // Start index 1 is the "balanced" slot. For a stored "battery_saving", the loop finds
        // index 2 and breaks.
        int sel = 1;
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i].equals(freq)) {
                sel = i;
                break;
            }
        }
        // selectCard must run before highlightLabels only for the card styling; both need every
        // optionGroups entry set, or the label loop fails on null.
        selectCard(optionGroups[sel].card);
        highlightLabels(optionGroups[sel].labels);
    }

    // Looks up a view the layout must contain, failing the same way generated view binding code does.
    private static View requireView(View root, int id) {
        View child = ViewBindings.findChildViewById(root, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
    }

    /**
     * Restores the previous card to the white, grey-stroked, flat look, then gives the new card
     * the blue stroke and 4dp elevation (8px at density 2.0). On the first call selectedCard is
     * null, so nothing is reset. Passing the card that is already selected resets it and then
     * selects it again, so it ends up selected.
     */
    public final void selectCard(CardView card) {
        if (selectedCard != null) {
            selectedCard.setCardBackgroundColor(Color.WHITE);
            selectedCard.setBackground(backgrounds.get(0xFFE0E0E0));
            selectedCard.setElevation(0);
        }
        card.setBackground(backgrounds.get(0xFF4287F5));
        card.setElevation(4 * density);
        selectedCard = card;
    }

    /**
     * Turns every label of all three options grey, then turns the given labels black, so exactly
     * one group stays highlighted whatever was black before.
     */
    public final void highlightLabels(TextView[] labels) {
        for (TimeOption o : optionGroups) {
            for (TextView t : o.labels) t.setTextColor(0xFF888888);
        }
        for (TextView t : labels) t.setTextColor(0xFF000000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with onResume so the tracker sees this screen as foreground only between resume
        // and pause.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only dismiss the snackbar while it is still shown or queued
        /* Library code (material, inlined body of Snackbar.isShownOrQueued): out of the build, see README.
        n_2 manager = n_2.k();
        */
        boolean showing;
        /* Library code (material, inlined body of Snackbar.isShownOrQueued): out of the build, see README.
        synchronized (manager.a_3) {
            showing = manager.l(snackbar.t);
        }
        */
            showing = snackbar.isShownOrQueued();
        if (showing) {
            snackbar.dismiss();
        }
        // Drops the drawables and view references so nothing keeps the destroyed view tree alive.
        backgrounds.clear();
        binding = null;
        selectedCard = null;
    }
}
