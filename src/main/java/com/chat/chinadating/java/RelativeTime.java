/*
 * Text view that shows how long ago, or how long until, a reference time is, and keeps that text
 * current. Setting a reference time or attaching the view runs the updater. refresh formats the
 * text and calls setText only when the text changed. It then posts the updater again, with a delay
 * taken from the interval table, on one main-thread handler that all instances share. A reference
 * time of -1 means unset and stops updates, and the reference time is saved and restored with the
 * view state.
 */
package com.chat.chinadating.java;

import app.listeners.TaskRunnable;

import ui.listeners.IntervalConfig;
import androidx.collection.LruCache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class RelativeTime extends AppCompatTextView {
  /**
   * Refresh delays in milliseconds, used while no custom intervals are set: 1 s under 5 minutes, 1
   * min under an hour, 5 min from an hour up to 30 days.
   */
  public static final int[] defaultIntervals = {1000, 60000, 5 * 60000};
  public static volatile IntervalConfig customIntervals;
  /**
   * Formatted text shared by all instances and keyed by the whole seconds of the difference, so
   * views showing the same elapsed second reuse one string; it holds at most 750 entries.
   */
  public static final LruCache<String, CharSequence> textCache = new LruCache<>(750);
  public static volatile Handler mainHandler;
  public final StringBuilder timeBuilder = new StringBuilder(20);
  public final TaskRunnable updater = new TaskRunnable(this, 10);
  /**
   * Epoch milliseconds compared with System.currentTimeMillis; -1 means unset, and refresh then
   * returns without scheduling.
   */
  public volatile long referenceTime = -1L;
  /**
   * Last text set by refresh; it is compared with the new text so that setText runs only on a
   * change.
   */
  public CharSequence displayedText;
  /**
   * True while the updater is posted on the shared handler, so the post can be removed before
   * another one is made.
   */
  public boolean scheduled;

  public RelativeTime(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static void setCustomIntervals(IntervalConfig config) {
    customIntervals = config;
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes updates after reattaching, because detaching removed the pending callback.
    if (referenceTime != -1L) updater.run();
  }

  @Override
  public final void onDetachedFromWindow() {
    if (scheduled) {
      Handler handler = getSharedHandler();
      if (handler != null) {
        handler.removeCallbacks(updater);
        scheduled = false;
      }
    }
    // Cleared so that the first refresh after reattaching always calls setText.
    displayedText = null;
    super.onDetachedFromWindow();
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      super.onRestoreInstanceState(bundle.getParcelable("superState"));
      // A missing key reads as 0, and a saved -1 restores the unset state.
      setReferenceTime(bundle.getLong("refTime"));
    } else super.onRestoreInstanceState(state);
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    bundle.putLong("refTime", referenceTime);
    return bundle;
  }

  public void setReferenceTime(long referenceTime) {
    this.referenceTime = referenceTime;
    // Drops any pending update before running one at once for the new time.
    if (scheduled) {
      Handler handler = getSharedHandler();
      if (handler != null) {
        handler.removeCallbacks(updater);
        scheduled = false;
      }
    }
    updater.run();
  }

  private int[] getIntervals() {
    IntervalConfig config = customIntervals;
    return config != null ? config.intervals : defaultIntervals;
  }

  private static Handler getSharedHandler() {
    Handler handler = mainHandler;
    if (handler == null) {
      // Double-checked creation: the volatile field lets later calls skip the lock, and the lock
      // keeps two threads from each making a handler.
      synchronized (RelativeTime.class) {
        handler = mainHandler;
        if (handler == null) {
          mainHandler = handler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return handler;
  }

  public static void refresh(RelativeTime v) {
    long ref = v.referenceTime;
    // Hidden or unset views stop here without reposting, and the flag is cleared so no post is
    // treated as pending.
    if (ref == -1L || !v.isShown()) {
      v.scheduled = false;
      return;
    }

    long now = System.currentTimeMillis();
    long diff = now - ref;

    Handler handler = getSharedHandler();
    if (handler == null) {
      v.scheduled = false;
      return;
    }

    StringBuilder sb = v.timeBuilder;
    sb.setLength(0);
    // Example: a diff of 125400 ms gives the key "125".
    String key = sb.append(diff / 1000L).toString();

    CharSequence text = (CharSequence) textCache.get(key);
    if (text == null) {
      // Under a minute the span is resolved to seconds, otherwise to minutes.
      long threshold = diff < 60000L ? DateUtils.SECOND_IN_MILLIS : DateUtils.MINUTE_IN_MILLIS;
      text = DateUtils.getRelativeTimeSpanString(ref, now, threshold, DateUtils.FORMAT_ABBREV_RELATIVE);
      textCache.put(key, text);
    }

    CharSequence current = v.displayedText;
    v.displayedText = text;
    if (!TextUtils.equals(current, text)) {
      v.setText(text);
    }

    // Recent times refresh more often; after 30 days no further refresh is scheduled.
    int[] intervals = v.getIntervals();
    long absDiff = Math.abs(diff);
    int clampedIntervalIndex;
    if (absDiff > DateUtils.DAY_IN_MILLIS * 30L) {
      clampedIntervalIndex = -1;
    } else {
      int maxIndex = intervals.length - 1;
      int index = 0;
      // Example with the defaults: 10 minutes gives index 1 and a 60000 ms delay, and 2 hours
      // gives index 2 and 300000 ms; a one-entry table always uses index 0.
      if (absDiff < 5 * DateUtils.MINUTE_IN_MILLIS || maxIndex == 0) {
        index = 0;
      } else if (absDiff < DateUtils.HOUR_IN_MILLIS) {
        index = Math.min(1, maxIndex);
      } else if (absDiff < 24 * DateUtils.HOUR_IN_MILLIS) {
        index = Math.min(2, maxIndex);
      } else {
        index = maxIndex;
      }
      clampedIntervalIndex = intervals[index];
    }

    // A value of -1 from the 30-day branch ends rescheduling; otherwise the old post is removed
    // first so only one stays queued.
    if (clampedIntervalIndex >= 0) {
      if (v.scheduled) {
        handler.removeCallbacks(v.updater);
      }
      handler.postDelayed(v.updater, clampedIntervalIndex);
      v.scheduled = true;
    } else {
      v.scheduled = false;
    }
  }
}
