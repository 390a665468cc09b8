/*
 * Static one-line helpers wrap platform calls: permission checks, system-service lookups, a
 * StrictMode option, permission requests from the crop screen and a key size for key generation.
 */
package app.chat.handlers;

import android.app.NotificationManager;
import android.content.Context;
import android.os.StrictMode;
import android.os.UserManager;
import android.security.keystore.KeyGenParameterSpec;

import com.chat.chinadating.java.cropper.CropImageActivity;

public abstract class AndroidCompat {
    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1); the two checks
     * below follow the same contract.
     */
    public static int checkCameraPermission(Context context) {
        return context.checkSelfPermission("android.permission.CAMERA");
    }

    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
    }

    public static int checkReadStoragePermission(Context context) {
        return context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectResourceMismatches();
    }

    /**
     * The class-based lookup returns null when the service is unavailable, and callers cast the
     * Object result.
     */
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    public static Object getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }

    /**
     * Results come back in onRequestPermissionsResult under this request code, 2011, and under 201
     * for the variant below.
     */
    public static void requestCropPermissions(CropImageActivity cropImageActivity, String[] permissions) {
        cropImageActivity.requestPermissions(permissions, 2011);
    }

    public static void requestCropPermissionsAlt(CropImageActivity cropImageActivity, String[] permissions) {
        cropImageActivity.requestPermissions(permissions, 201);
    }

    /**
     * Returns the same builder so calls can chain; the size is in bits.
     */
    public static KeyGenParameterSpec.Builder withKeySize256(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(256);
    }
}
