package com.chat.chinadating.Slider;

import app.listeners.ViewClickHandler;

import B1.c0;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.CallbackOwner;

import adapter.ImagePagerAdapter;

import G.j_2;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.java.DotsIndicator;

import f4.v0_2;

import g.l_2;

import java.util.ArrayList;

import y3.b_2;

public final class SliderActivity extends l_2 {

    public static final int DEFAULT_POSITION = 0;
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

        getWindow().setStatusBarColor(j_2.getColor(this, android.R.color.black));
        Window window = getWindow();
        c0 keyboardController = new c0(getWindow().getDecorView());
        v0_2 insetsController;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            H0_2 api30Controller = new H0_2(window.getInsetsController(), keyboardController);
            api30Controller.c = window;
            insetsController = api30Controller;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            insetsController = new G0_2(window, keyboardController);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insetsController = new F0(window, keyboardController);
        } else {
            insetsController = new E0_2(window, keyboardController);
        }

        insetsController.C(false);

        B((Toolbar) binding.toolbar);
        b_2 sab = z();
        if (sab != null) {
            sab.T("");
            sab.G(true);
            ((Toolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 6));
        }

        ArrayList<String> imageCovers = getIntent().getStringArrayListExtra("image_covers");
        if (imageCovers == null || imageCovers.isEmpty()) {
            finish();
            return;
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageCovers);
        ((ViewPager) binding.pager).setAdapter(adapter);

        ((ViewPager) binding.pager).setOffscreenPageLimit(1);

        ((ViewPager) binding.pager).setCurrentItem(getIntent().getIntExtra("image_position", DEFAULT_POSITION));

        ((DotsIndicator) binding.indicator).setViewPager((ViewPager) binding.pager);

        if (imageCovers.size() <= 1) {
            ((DotsIndicator) binding.indicator).setVisibility(View.GONE);
        }
    }

    // Looks up a view the layout must contain, failing the same way generated view binding code does.
    private static View requireView(View root, int id) {
        View child = b_2.o(root, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
    }

    @Override
    public final void onPause() {
        super.onPause();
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
        super.onDestroy();
        binding = null;
    }
}
