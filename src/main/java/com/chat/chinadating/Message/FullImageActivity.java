package com.chat.chinadating.Message;

import app.chat.handlers.AccountBinding;

import app.handlers.BackPressCallback;

import app.listeners.ViewClickHandler;

import drawables.DrawableTint;

import insets.Api23InsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;
import insets.LegacyInsetsController;

import scaling.ScaleStrategy;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.java.ZoomableImage;

import controllers.InsetsController;

import activities.ActionHolder;

import bars.ViewFinder;

public final class FullImageActivity extends ActionHolder {
  public static final int NO_FLAGS = 0;
  public ZoomableImage imageView;
  public RequestManager requestManager;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setStatusBarColor(Color.BLACK);
    Window window = getWindow();
    AccountBinding controller = new AccountBinding(getWindow().getDecorView());
    InsetsController insetsController;
    if (Build.VERSION.SDK_INT >= 30) {
      Api30InsetsController api30Controller = new Api30InsetsController(window.getInsetsController(), controller);
      insetsController = api30Controller;
      api30Controller.window = window;
    } else if (Build.VERSION.SDK_INT >= 26) {
      insetsController = new Api26InsetsController(window, controller);
    } else if (Build.VERSION.SDK_INT >= 23) {
      insetsController = new Api23InsetsController(window, controller);
    } else {
      insetsController = new LegacyInsetsController(window, controller);
    }
    insetsController.setLightStatusBars(false); // White icons
    LinearLayout mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setBackgroundColor(Color.BLACK);
    setContentView(mainLayout);
    Toolbar toolbar = new Toolbar(this, null);
    toolbar.setBackgroundColor(Color.BLACK);
    setSupportActionBar(toolbar);
    ViewFinder actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationOnClickListener(new ViewClickHandler(this, 27));
    }
    Drawable upArrow = toolbar.getNavigationIcon();
    if (upArrow != null) {
      DrawableTint.setTint(upArrow, Color.WHITE);
    }
    mainLayout.addView(toolbar, new LinearLayout.LayoutParams(-1, -2));
    imageView = new ZoomableImage(this, null);
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-1, 0, 1f);
    mainLayout.addView(imageView, imageParams);
    getBackDispatcher().addCallback(
      this, new BackPressCallback(this, 3));
    requestManager = Glide.c(this).get(this);
    String imageUrl = getIntent().getStringExtra("image_url");
    if (imageUrl != null && !imageUrl.isEmpty()) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
        .load(imageUrl)
        .diskCacheStrategy(caching.CachePolicy.DEFAULT_POLICY))
        .override(metrics.widthPixels, metrics.heightPixels))
        .set(ScaleStrategy.OPTION, ScaleStrategy.DEFAULT_SCALE))
        .placeholder(android.R.color.black))
        .into(imageView);
    }
  }

  @Override
  public final void onDestroy() {
    if (requestManager != null && imageView != null) {
      requestManager.clear(imageView);
    }
    requestManager = null;
    super.onDestroy();
  }
}
