/*
 * Image view clipped to the outline of a shared RoundedOutlineProvider built with 2, one provider
 * for every instance.
 */
package com.chat.chinadating.java;

import ui.listeners.RoundedOutlineProvider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class RoundedImageView extends AppCompatImageView {
  public static final RoundedOutlineProvider roundedOutline = new RoundedOutlineProvider(2);

  public RoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    setOutlineProvider(roundedOutline);
    // Clipping makes the drawn pixels follow the outline, not only the elevation shadow.
    setClipToOutline(true);
  }
}
