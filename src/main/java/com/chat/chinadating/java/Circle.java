/*
 * Image view that clips its drawing to the outline supplied by a single RoundedOutlineProvider
 * shared by every instance.
 */
package com.chat.chinadating.java;

import ui.listeners.RoundedOutlineProvider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class Circle extends AppCompatImageView {

    // Static — shared across all Circle instances.
    public static final RoundedOutlineProvider OUTLINE_PROVIDER =
            new RoundedOutlineProvider(0);

    // ── Constructor ───────────────────────────────────────────────────────────

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOutlineProvider(OUTLINE_PROVIDER);
        // Without this, the outline would not clip the image's content.
        setClipToOutline(true);
    }
}
