/*
 * Tests the location screen opened for a signed-in user whose document comes from
 * MainActivityTest.user. With fine location granted, GPS enabled and a shadow geocoder that maps
 * any coordinates to one Shanghai address, the test feeds a fix straight into the activity's
 * locationCallback. It waits for loadingHelper.resolved, clicks again, and expects city, country
 * and latitude on the user document and MainActivity started. With the permission denied, a dialog
 * asks for it and the stored city stays as seeded.
 */
package com.chat.chinadating.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Main.MainActivityTest;
import com.chat.chinadating.R;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import testing.AppTest;

public class LocationActivityTest extends AppTest {
    /**
     * Set by open() and read by both tests to find the user document.
     */
    private String uid;

    /** A signed-in user opens Settings' location entry (SettingsClickListener: a plain Intent). */
    private LocationActivity open() {
        uid = signUp("ann@example.com", "secret1");
        // MainActivityTest.user builds the document; its seeded city is the "Beijing" the denied
        // test expects to survive.
        put("users/" + uid, MainActivityTest.user(uid, "Ann", "Female"));
        return launch(LocationActivity.class, new Intent());
    }

    /** The platform geocoder answering every fix with one address in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so a Geocoder.isPresent() check does not stop the
            // lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and the max count; every call gets the same one-element
            // list.
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Shanghai");
            address.setAdminArea("Shanghai");
            address.setCountryName("China");
            address.setAddressLine(0, "People's Square, Shanghai, China");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void locationIsSavedToUser() {
        // Grants fine location to the application before launch; the denied test below never
        // grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationActivity activity = open();
        activity.findViewById(R.id.btnAllowLocation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The fix is delivered by calling the callback directly, not through a location provider.
        // The shadow geocoder turns its coordinates into the Shanghai address.
        activity.locationCallback.onLocationResult(LocationResult.create(List.of(fix)));
        waitFor(() -> activity.loadingHelper.resolved);
        // The second click on the same button, after resolved is set, is what leads to the save
        // and the finish waited for next.
        activity.findViewById(R.id.btnAllowLocation).performClick();
        waitFor(activity::isFinishing);
        Map<String, Object> user = get("users/" + uid);
        assertEquals("Shanghai", user.get("user_city"));
        // show_location receives the country name, not the city.
        assertEquals("China", user.get("show_location"));
        // The latitude is stored as the string "31.23", not as a number.
        assertEquals("31.23", user.get("user_latitude"));
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionSavesNothing() {
        LocationActivity activity = open();
        activity.findViewById(R.id.btnAllowLocation).performClick();
        // With no grant, the click only requests the permission. The shadow records the request,
        // and its request code is reused on the next line to answer it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial must raise a dialog whose texts include the permission prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Location permission needed"));
        // The city is still the seeded one, so nothing was saved.
        assertEquals("Beijing", get("users/" + uid).get("user_city"));
    }
}
