/*
 * A vertical LinearLayoutManager subclass whose overrides check the state and a reentrancy flag
 * before calling the superclass, and catch exceptions so that failures end as a no-op, 0 or null
 * instead of a throw. While b0 runs it sets inLayout, and h and p0 skip their work until it is
 * cleared. lastLayoutUptime throttles b0 itself.
 */
package com.chat.chinadating.Message;

import U2.h;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.concurrent.atomic.AtomicBoolean;

import x0.T_2;
import x0.Z_2;

public class MessageInfrastructure$StableLinearLayoutManager extends LinearLayoutManager {
    /**
     * Set by the first IndexOutOfBoundsException and cleared on the main looper after a delay;
     * later exceptions before it clears post nothing more.
     */
    public final AtomicBoolean retryScheduled = new AtomicBoolean(false);
    public volatile long lastLayoutUptime = 0L;
    public volatile boolean inLayout = false;

    public MessageInfrastructure$StableLinearLayoutManager() {
        super(1);
        r0();
        C = 50;
    }

    @Override
    public final boolean B0() {
        return false;
    }

    @Override
    public final void b0(T_2 recycler, Z_2 state) {
        // A nested call during an outer pass returns at once; the finally block clears the flag
        // for later calls.
        if (inLayout) {
            return;
        }

        long now = SystemClock.uptimeMillis();

        // Skip layout passes that come within one frame (~16 ms) of the previous one
        if (now - lastLayoutUptime < 16L) {
            return;
        }

        lastLayoutUptime = now;
        inLayout = true;

        try {
            if (state.b() >= 0) {
                super.b0(recycler, state);
            }
        } catch (IndexOutOfBoundsException e) {
            // Inconsistent adapter data: schedule a single delayed retry
            if (!retryScheduled.getAndSet(true)) {
                // When v() returns 2 the delay is (2+1)*100 = 300 ms; from 4 upward it is capped
                // at 500 ms.
                int delay = Math.min((v() + 1) * 100, 500);

                new Handler(Looper.getMainLooper()).postDelayed(() -> retryScheduled.set(false), delay);
            }
        } catch (Exception e) {
            // Other layout failures are ignored
        } finally {
            inLayout = false;
        }
    }

    @Override
    public final void h(int dx, int dy, Z_2 state, h registry) {
        try {
            if (!inLayout && state.b() > 0) {
                super.h(dx, dy, state, registry);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final int p0(int dy, T_2 recycler, Z_2 state) {
        try {
            // Returning 0 skips the superclass call whenever there is nothing to move or a layout
            // pass is running.
            if (state.b() <= 0 || v() <= 0 || inLayout) {
                return 0;
            }
            return super.p0(dy, recycler, state);
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public final View q(int position) {
        try {
            // Positions outside 0 to z()-1 return null without reaching the superclass.
            if (position < 0 || position >= z()) {
                return null;
            }
            return super.q(position);
        } catch (Exception e) {
        }
        return null;
    }
}
