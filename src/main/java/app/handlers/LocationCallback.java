/*
 * Receives fused location results for LocationActivity and passes the first usable fix to a
 * background address lookup.
 */
package app.handlers;

import android.location.Location;

import app.listeners.UiTaskRunner;

import com.chat.chinadating.Start.LocationActivity;
import com.google.android.gms.location.LocationResult;

public final class LocationCallback extends com.google.android.gms.location.LocationCallback {
  public final LocationActivity activity;

  public LocationCallback(LocationActivity activity) {
    this.activity = activity;
  }

  // A fix arrived: stop the updates and the timeouts, and resolve its address off the main thread (UiTaskRunner 16)
  @Override
  public void onLocationResult(LocationResult result) {
    Location location = result.getLastLocation();
    // Drops results with no location, and any result after the executor is shut down, so nothing
    // is queued on a dead executor.
    if (location == null || activity.executor.isShutdown()) {
      return;
    }
    // Both pending runnables are cancelled first so neither reports a failure after a fix has
    // arrived.
    activity.handler.removeCallbacks(activity.timeoutRunnable);
    activity.handler.removeCallbacks(activity.fallbackRunnable);
    activity.locationClient.removeLocationUpdates(this);
    activity.executor.execute(new UiTaskRunner(16, activity, location));
  }

}
