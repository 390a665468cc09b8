package database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

// The connection check of the bulk delete confirmation (DialogClickListener 3), answered as its caller reads it:
// true when the device has no connection to the internet
public final class AppDatabase {
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
