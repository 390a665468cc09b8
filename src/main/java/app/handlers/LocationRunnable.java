package app.handlers;

import android.os.Looper;

import app.services.ServiceClient;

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
                activity.locationClient.removeUpdates(activity.locationCallback);
                activity.loadingHelper.dismiss();
                activity.resetLoadingState();
                activity.showToast(activity.getString(2131886905));
            }
            case 4 -> {
                // Restart location updates; the fallback runs if nothing arrives within 30 seconds
                ServiceClient currentClient = activity.locationClient;
                LocationCallback callback = activity.locationCallback;
                currentClient.removeUpdates(callback);
                try {
                    ServiceClient client = activity.locationClient;
                    LocationRequest request = new LocationRequest();
                    request.m = true;
                    request.a = 102;
                    request.B();
                    LocationRequest.O(5000L);
                    request.d = true;
                    request.c = 5000L;
                    client.requestUpdates(request, callback, Looper.getMainLooper());
                    activity.handler.postDelayed(activity.fallbackRunnable, 30000L);
                } catch (SecurityException unused) {
                    activity.loadingHelper.dismiss();
                    activity.resetLoadingState();
                    activity.showToast(activity.getString(2131886537));
                }
            }
            default -> {
                int i5 = LocationActivity.DEFAULT_CODE;
                activity.resetLoadingState();
            }
        }
    }
}
