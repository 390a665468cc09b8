/*
 * Image view whose content is clipped to the outline from one shared RoundedOutlineProvider built
 * with 1.
 */
package com.chat.chinadating.java;

import ui.listeners.RoundedOutlineProvider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class RoundedImage extends AppCompatImageView {
  public static final RoundedOutlineProvider roundedOutline = new RoundedOutlineProvider(1);

  public RoundedImage(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    setOutlineProvider(roundedOutline);
    // Without clipping, the outline would shape only the shadow, not the drawn image.
    setClipToOutline(true);
  }
}
