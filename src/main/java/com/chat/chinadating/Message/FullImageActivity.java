/*
 * Shows one image full screen on black. onCreate builds the whole layout in code, a toolbar with a
 * white up arrow above a ZoomableImage, and loads the "image_url" intent extra into that view with
 * Glide; onDestroy clears that load. Navigation clicks and back presses go to handler objects
 * built with this activity. Nothing is loaded when the extra is missing or empty.
 */
package com.chat.chinadating.Message;

import app.chat.handlers.AccountBinding;

import app.handlers.BackPressCallback;

import app.listeners.ViewClickHandler;

import androidx.core.graphics.drawable.DrawableCompat;


import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.java.ZoomableImage;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

public final class FullImageActivity extends AppCompatActivity {
  public static final int NO_FLAGS = 0;
  public ZoomableImage imageView;
  public RequestManager requestManager;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setStatusBarColor(Color.BLACK);
    Window window = getWindow();
    /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
    AccountBinding controller = new AccountBinding(getWindow().getDecorView());
    */
    View controller = (getWindow().getDecorView());
    WindowInsetsControllerCompat insetsController;
    // Each branch builds the same controller from the window and its decor view, so the icon
    // setting below applies on every API level.
    if (Build.VERSION.SDK_INT >= 30) {
      WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, controller);
      insetsController = api30Controller;
      /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
      api30Controller.window = window;
      */
    } else if (Build.VERSION.SDK_INT >= 26) {
      insetsController = new WindowInsetsControllerCompat(window, controller);
    } else if (Build.VERSION.SDK_INT >= 23) {
      insetsController = new WindowInsetsControllerCompat(window, controller);
    } else {
      insetsController = new WindowInsetsControllerCompat(window, controller);
    }
    insetsController.setAppearanceLightStatusBars(false); // White icons
    LinearLayout mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setBackgroundColor(Color.BLACK);
    setContentView(mainLayout);
    Toolbar toolbar = new Toolbar(this, null);
    toolbar.setBackgroundColor(Color.BLACK);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationOnClickListener(new ViewClickHandler(this, 27));
    }
    // The icon can be null when no up button was set, for example when the action bar is null, and
    // the tint is then skipped.
    Drawable upArrow = toolbar.getNavigationIcon();
    if (upArrow != null) {
      DrawableCompat.setTint(upArrow, Color.WHITE);
    }
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the toolbar spans the full width at its own
    // height.
    mainLayout.addView(toolbar, new LinearLayout.LayoutParams(-1, -2));
    imageView = new ZoomableImage(this, null);
    // A height of zero with weight 1 makes the image take all the height left under the toolbar.
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-1, 0, 1f);
    mainLayout.addView(imageView, imageParams);
    getOnBackPressedDispatcher().addCallback(
      this, new BackPressCallback(this, 3));
    requestManager = Glide.with(this);
    String imageUrl = getIntent().getStringExtra("image_url");
    if (imageUrl != null && !imageUrl.isEmpty()) {
      // Glide gets the screen size as its target, for example 1080 by 2340 pixels, so a larger
      // photo is downsampled with the default strategy rather than decoded at full size; the black
      // placeholder matches the background while the image loads.
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
        .load(imageUrl)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
        .override(metrics.widthPixels, metrics.heightPixels))
        .set(DownsampleStrategy.OPTION, DownsampleStrategy.DEFAULT))
        .placeholder(android.R.color.black))
        .into(imageView);
    }
  }

  @Override
  public final void onDestroy() {
    // Clearing cancels any pending load into the view and frees its resource before the activity
    // goes away.
    if (requestManager != null && imageView != null) {
      requestManager.clear(imageView);
    }
    requestManager = null;
    super.onDestroy();
  }
}
