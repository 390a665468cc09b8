/*
 * Runs one of several boolean-valued actions on target, chosen by kind. Kind 0, set by the
 * one-argument constructor, steps a number picker and reposts itself every 300 ms. The other kinds
 * apply value once: to a default data-collection setting, to a toggle, to a controller listener,
 * to a connection handler, to socket message compression, or to a connection's ready state.
 */
package ui.listeners;

import measurement.ConsentHolder;
import measurement.ConsentState;
import measurement.EventLog;

import app.balancer.ConnectionListener;
import app.balancer.ConnectionState;
import app.balancer.ConnectionTask;
import app.balancer.SocketClient;

import app.chat.handlers.CallbackOwner;

import connectivity.Presenter;
import connectivity.ViewCallback;
import connectivity.Controller;

import util.ThreadChecker;

import state.ToggleState;
import state.AnimationHelper;

import com.chat.chinadating.java.NumberPicker;

public final class CallbackRunnable implements Runnable {
   /**
    * Decides how run casts target; a target of a different type makes run throw
    * ClassCastException.
    */
   public final int kind;
   public final Object target;
   /**
    * Not final and left false by the one-argument constructor, so for kind 0 it can be set after
    * construction.
    */
   public boolean value;

   public CallbackRunnable(NumberPicker picker) {
      this.kind = 0;
      this.target = picker;
   }

   @Override
   public final void run() {
      // kind selects what the target is and what is done with the value
      switch (kind) {
         case 0: {
            NumberPicker picker = (NumberPicker) this.target;
            picker.stepValue(this.value);
            // Reposting itself keeps the stepping going every 300 ms until the runnable is removed
            // from the picker's queue.
            picker.postDelayed(this, 300L);
            return;
         }
         case 1: {
            ConsentHolder holder = (ConsentHolder) this.target;
            ConsentState consent = (ConsentState) holder.state;
            boolean wasEnabled = consent.isDataCollectionEnabled();
            // A null default counts as false here.
            boolean previousDefault = consent.defaultDataCollection != null && consent.defaultDataCollection;
            consent.defaultDataCollection = this.value;
            // For example, if the default was already true and value is true, only the "already
            // set" message is logged.
            if (previousDefault == this.value) {
               EventLog log = consent.log;
               ConsentState.checkInitialized(log);
               log.infoLog.logValue(this.value, "Default data collection state already set to");
            }
            // Comparing the effective state before and after the update shows whether the new
            // default changed it.
            if (consent.isDataCollectionEnabled() != wasEnabled) {
               boolean enabled = consent.isDataCollectionEnabled();
               if (enabled != (consent.defaultDataCollection != null && consent.defaultDataCollection.booleanValue())) {
                  EventLog log = consent.log;
                  ConsentState.checkInitialized(log);
                  log.warningLog.logValues(this.value, wasEnabled, "Default data collection is different than actual status");
               }
            } else {
               EventLog log = consent.log;
               ConsentState.checkInitialized(log);
               log.warningLog.logValues(this.value, wasEnabled, "Default data collection is different than actual status");
            }
            holder.refresh();
            return;
         }
         case 2: {
            Presenter presenter = (Presenter) this.target;
            // The thread check runs before the toggle is touched.
            ThreadChecker.check();
            ToggleState toggle = (ToggleState) presenter.toggle;
            boolean previous = toggle.enabled;
            boolean current = this.value;
            toggle.enabled = current;
            // The callback fires only on a real change, so repeating the same value does not
            // notify it.
            if (previous != current) {
               ((ViewCallback) toggle.callback).onChanged(current);
            }
            return;
         }
         case 3:
            ((Controller) this.target).listener.onChanged(this.value);
            return;
         case 4:
            ((ConnectionListener) ((CallbackOwner) this.target).handler).onStateChanged(this.value);
            return;
         case 5:
            ((SocketClient) this.target).socket.setMessageCompression(this.value);
            return;
         // Covers kind 6 and any other value. The ping timer restarts only when value is true and
         // the interval is positive, while pending is cleared in every case.
         default: {
            ConnectionTask task = (ConnectionTask) this.target;
            if (this.value) {
               ConnectionState connection = (ConnectionState) task.state;
               connection.ready = true;
               if (connection.pingInterval > 0L) {
                  AnimationHelper timer = connection.timer;
                  timer.cancelled = false;
                  timer.schedule();
               }
            }
            ((ConnectionState) task.state).pending = false;
            return;
         }
      }
   }

   public CallbackRunnable(Object target, boolean value, int kind) {
      this.kind = kind;
      this.target = target;
      this.value = value;
   }
}
