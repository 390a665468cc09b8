/*
 * Runs one location step of LocationActivity, picked by the action code. Codes 0 to 2 end a failed
 * attempt with a message, 3 abandons the running update stream, 4 restarts updates with a
 * 30-second fallback, and any other code only clears the loading state.
 */
package app.handlers;

import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;

import com.chat.chinadating.Start.LocationActivity;
import com.google.android.gms.location.LocationRequest;

public final class LocationRunnable implements Runnable {
    public final LocationActivity activity;
    public final int action;

    public LocationRunnable(LocationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LocationActivity activity = this.activity;
        switch (this.action) {
            case 0 -> {
                int i = LocationActivity.DEFAULT_CODE;
                // The guard skips the reset and toast once the activity is destroyed or finishing.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.resetLoadingState();
                    activity.showToast(activity.getString(2131886537));
                }
            }
            case 1 -> {
                int i2 = LocationActivity.DEFAULT_CODE;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.resetLoadingState();
                    activity.showToast(activity.getString(2131886536));
                }
            }
            case 2 -> {
                int i3 = LocationActivity.DEFAULT_CODE;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.resetLoadingState();
                    activity.showToast(activity.getString(2131886905));
                }
            }
            case 3 -> {
                // Unlike codes 0 to 2, this path has no liveness check, and it also stops the
                // update stream and resets the loading helper before the message.
                activity.locationClient.removeLocationUpdates(activity.locationCallback);
                activity.loadingHelper.reset();
                activity.resetLoadingState();
                activity.showToast(activity.getString(2131886905));
            }
            case 4 -> {
                // Restart location updates; the fallback runs if nothing arrives within 30 seconds
                FusedLocationProviderClient currentClient = activity.locationClient;
                LocationCallback callback = activity.locationCallback;
                // Removes any running request for this callback before the new one is made.
                currentClient.removeLocationUpdates(callback);
                try {
                    FusedLocationProviderClient client = activity.locationClient;
                    LocationRequest request = new LocationRequest();
                    request.setWaitForAccurateLocation(true);
                    request.setPriority(102);
                    // Updates are asked for every 5000 ms, with the fastest rate held to the same
                    // value.
                    request.setInterval(5000L);
                    request.setFastestInterval(5000L);
                    client.requestLocationUpdates(request, callback, Looper.getMainLooper());
                    // Posted only once the request call returns; LocationCallback removes it when
                    // a fix arrives, so it runs only if none comes within 30000 ms.
                    activity.handler.postDelayed(activity.fallbackRunnable, 30000L);
                } catch (SecurityException unused) {
                    activity.loadingHelper.reset();
                    activity.resetLoadingState();
                    activity.showToast(activity.getString(2131886537));
                }
            }
            // Any other code clears the loading state with no message.
            default -> {
                int i5 = LocationActivity.DEFAULT_CODE;
                activity.resetLoadingState();
            }
        }
    }
}
