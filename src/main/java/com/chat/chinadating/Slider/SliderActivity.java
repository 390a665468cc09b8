/*
 * Shows a full-screen pager of images whose addresses arrive in the launching intent's
 * "image_covers" list. The page starts at "image_position", and a dots indicator tracks the pages.
 * onCreate inflates and checks the layout, switches to a black status bar with light icons, and
 * wires the toolbar's up navigation. It then attaches an ImagePagerAdapter and links the indicator
 * to the pager. The activity closes at once when the list is missing or empty. The lifecycle
 * methods report foreground state to ActivityTracker, and onDestroy detaches the adapter before
 * releasing the binding.
 */
package com.chat.chinadating.Slider;

import app.listeners.ViewClickHandler;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.CallbackOwner;

import adapter.ImagePagerAdapter;

import androidx.core.content.ContextCompat;


import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.java.DotsIndicator;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class SliderActivity extends AppCompatActivity {

    public static final int DEFAULT_POSITION = 0;
    /**
     * Holds the checked root, toolbar, indicator and pager views; its fields are cast back to
     * their view types where used.
     */
    public CallbackOwner binding;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = getLayoutInflater().inflate(2131493078, null, false);
        // The layout must contain this view even though this screen doesn't use it
        requireView(view, 2131296469);
        Toolbar toolbar = (Toolbar) requireView(view, 2131297540);
        DotsIndicator indicator = (DotsIndicator) requireView(view, 2131297591);
        ViewPager pager = (ViewPager) requireView(view, 2131297592);
        RelativeLayout root = (RelativeLayout) view;
        binding = new CallbackOwner(root, toolbar, indicator, pager, 5);
        setContentView(root);

        // Dark status bar for the image viewer; setAppearanceLightStatusBars(false) below keeps
        // the icons light against it.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        Window window = getWindow();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        c0 keyboardController = new c0(getWindow().getDecorView());
        */
        View keyboardController = (getWindow().getDecorView());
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

        insetsController.setAppearanceLightStatusBars(false);

        setSupportActionBar((Toolbar) binding.toolbar);
        ActionBar sab = getSupportActionBar();
        if (sab != null) {
            sab.setTitle("");
            sab.setDisplayHomeAsUpEnabled(true);
            ((Toolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 6));
        }

        ArrayList<String> imageCovers = getIntent().getStringArrayListExtra("image_covers");
        // A null or empty list ends the activity before any adapter is set. The binding is already
        // assigned by then, so onDestroy can still reach the pager.
        if (imageCovers == null || imageCovers.isEmpty()) {
            finish();
            return;
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageCovers);
        ((ViewPager) binding.pager).setAdapter(adapter);

        ((ViewPager) binding.pager).setOffscreenPageLimit(1);

        ((ViewPager) binding.pager).setCurrentItem(getIntent().getIntExtra("image_position", DEFAULT_POSITION));

        ((DotsIndicator) binding.indicator).setViewPager((ViewPager) binding.pager);

        // With a single image there is nothing to page through, so the dots are hidden.
        if (imageCovers.size() <= 1) {
            ((DotsIndicator) binding.indicator).setVisibility(View.GONE);
        }
    }

    // Looks up a view the layout must contain, failing the same way generated view binding code does.
    private static View requireView(View root, int id) {
        View child = ViewBindings.findChildViewById(root, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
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
        ((ViewPager) binding.pager).setAdapter(null);
        // The adapter is detached before super.onDestroy, while the pager still exists, so the
        // pager drops its pages before the binding is cleared.
        super.onDestroy();
        binding = null;
    }
}
