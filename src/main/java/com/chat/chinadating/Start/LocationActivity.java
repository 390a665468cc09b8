/*
 * Asks for fine location permission and, once it is held, starts high-accuracy fused location
 * updates. If neither the gps nor the network provider is on, it runs a location settings check
 * instead. onCreate builds the binding, gets the Firebase user, the Firestore and location
 * handles, and wires the action button to a ViewClickHandler. requestLocation is the entry point:
 * it checks permission first and then provider state, and onRequestPermissionsResult calls it
 * again when permission is granted. Updates go to locationCallback on the main looper, and a
 * 15-second timeoutRunnable is posted on the shared main-thread handler. onPause cancels both
 * runnables and the updates, and nothing here restarts them.
 */
package com.chat.chinadating.Start;

import app.listeners.ActionClickListener;
import app.listeners.FirestoreResultHandler;
import app.listeners.PageCursor;
import app.listeners.ViewClickHandler;

import app.chat.handlers.AccountBinding;
import androidx.appcompat.app.AlertDialog;
import app.chat.handlers.FailureDispatcher;

import startup.LoadingHelper;
import app.handlers.LocationCallback;
import app.handlers.LocationRunnable;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;


import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;

import com.chat.chinadating.R;
/* Library code (imports used only by the library code below): out of the build, see README.
import com.google.android.gms.common.api.internal.y_2;
*/
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Library code (imports used only by the library code below): out of the build, see README.
import tasks.TaskApiBuilder;
*/

import bindings.ResultDispatcher;

/* Library code (imports used only by the library code below): out of the build, see README.
import calls.RequestCall;
*/
import androidx.viewbinding.ViewBindings;

import views.ViewFinder;
public final class LocationActivity extends AppCompatActivity {


    public static final int DEFAULT_CODE = 0;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; answers
     * carrying any other code are ignored there.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;

    /**
     * Holds the root ScrollView, the action button and the progress bar. It is assigned in
     * onCreate only after every required child view has been found, so later methods can rely on
     * it.
     */
    public ResultDispatcher binding;

    /**
     * Snapshot of the signed-in Firebase user, taken once in onCreate; it can be null when nobody
     * is signed in, and it is not refreshed afterwards.
     */
    public FirebaseUser currentUser;
    public FirebaseFirestore firestore;

    public FusedLocationProviderClient locationClient;
    /**
     * Queried in requestLocation to see whether the gps or network provider is enabled.
     */
    public LocationManager locationManager;
    /**
     * Single background thread; onDestroy calls shutdownNow on it, which interrupts running work
     * and drops queued tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that carries the timeout and fallback runnables; onPause removes both
     * from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LoadingHelper loadingHelper = new LoadingHelper();
    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires; results of the launched intent sender go to a
     * PageCursor holding this activity.
     */
    public final ActivityResultLauncher locationSettingsLauncher =
            (ActivityResultLauncher) registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new PageCursor(this, 9));
    /**
     * Receives the location updates; onPause passes this same instance to removeLocationUpdates,
     * which is how those updates are matched and stopped.
     */
    public final LocationCallback locationCallback = new LocationCallback(this);

    /**
     * Both runnables hold this activity; only timeoutRunnable is posted in this class, while
     * onPause removes both.
     */
    public final LocationRunnable fallbackRunnable = new LocationRunnable(this, 3);

    public final LocationRunnable timeoutRunnable = new LocationRunnable(this, 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate_result = getLayoutInflater().inflate(R.layout.activity_location, null, false);
        int id = R.id.btnAllowLocation;
        Button button = (Button) ViewBindings.findChildViewById(inflate_result, R.id.btnAllowLocation);
        if (button != null) {
            id = R.id.illustration;
            ImageView image_view = (ImageView) ViewBindings.findChildViewById(inflate_result, R.id.illustration);
            if (image_view != null) {
                id = R.id.main;
                if (((ConstraintLayout) ViewBindings.findChildViewById(inflate_result, R.id.main)) != null) {
                    id = R.id.progressBar;
                    ProgressBar progress_bar = (ProgressBar) ViewBindings.findChildViewById(inflate_result, R.id.progressBar);
                    if (progress_bar != null) {
                        id = R.id.subtitle;
                        if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.subtitle)) != null) {
                            id = R.id.title;
                            if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.title)) != null) {
                                id = R.id.toolbar;
                                if (((TextView) ViewBindings.findChildViewById(inflate_result, R.id.toolbar)) != null) {
                                    this.binding = new ResultDispatcher((ScrollView) inflate_result, button, progress_bar);
                                    setContentView((ScrollView) inflate_result);
                                    // A white status bar is paired with dark icons through
                                    // setAppearanceLightStatusBars(true) below, so the icons stay
                                    // readable.
                                    getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                    Window window = getWindow();
                                    /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                    AccountBinding insetsController_compat = new AccountBinding(getWindow().getDecorView());
                                    */
                                    View insetsController_compat = (getWindow().getDecorView());
                                    WindowInsetsControllerCompat window$InsetsController;
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        // From API 30 the platform insets controller is wrapped and the window kept alongside it
                                        WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, insetsController_compat);
                                        /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                        api30Controller.window = window;
                                        */
                                        window$InsetsController = api30Controller;
                                    } else {
                                        window$InsetsController = Build.VERSION.SDK_INT >= 26 ? new WindowInsetsControllerCompat(getWindow(), insetsController_compat) : Build.VERSION.SDK_INT >= 23 ? new WindowInsetsControllerCompat(getWindow(), insetsController_compat) : new WindowInsetsControllerCompat(getWindow(), insetsController_compat);
                                    }
                                    window$InsetsController.setAppearanceLightStatusBars(true);
                                    // Calls reset on the loading helper at startup;
                                    // requestLocation calls it again on its SecurityException and
                                    // settings-check paths.
                                    loadingHelper.reset();
                                    this.currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                    this.firestore = FirebaseFirestore.getInstance();
                                    this.locationClient = LocationServices.getFusedLocationProviderClient(this);
                                    // The string "location" is the value of
                                    // Context.LOCATION_SERVICE.
                                    this.locationManager = (LocationManager) getSystemService("location");
                                    ((Button) this.binding.actionView)
                                                              .setOnClickListener(new ViewClickHandler(this, 7));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        String res = inflate_result.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(res));
    }

    /**
     * With force true, the provider checks are skipped and updates are requested even when gps and
     * network are both off; with force false and both off, it runs the settings check. Without
     * permission it only asks for it and returns, and a grant later re-enters here with force
     * false.
     */
    public final void requestLocation(boolean force) {
        // Result 0 is PackageManager.PERMISSION_GRANTED, so any other value means fine location is
        // not held.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != 0) {
            ActivityCompat.requestPermissions(this, new String[] {
                                                      "android.permission.ACCESS_FINE_LOCATION" }, REQUEST_LOCATION_PERMISSION);
            return;
        }
        if (force || locationManager.isProviderEnabled("gps")
                || locationManager.isProviderEnabled("network")) {

            ((Button) binding.actionView).setEnabled(false);
            ((Button) binding.actionView).setText(2131886457);
            ((ProgressBar) binding.progressView).setVisibility(0);

            try {
                // Priority 100 is high accuracy, and interval and fastest interval are both 5000
                // ms, so updates never arrive more often than every 5 seconds.
                LocationRequest locationrequest = new LocationRequest();
                locationrequest.setWaitForAccurateLocation(true);
                locationrequest.setPriority(100);
                locationrequest.setInterval(5000L);
                locationrequest.setFastestInterval(5000L);
                // Delivery on the main looper means locationCallback runs on the UI thread.
                locationClient.requestLocationUpdates(
                    locationrequest, locationCallback, Looper.getMainLooper());

                // Timeout check after 15 seconds
                handler.postDelayed(timeoutRunnable, 15000);

            } catch (SecurityException e) {

                // requestLocationUpdates throws SecurityException if permission is gone by the
                // time of the call; restoring the UI lets the user tap again.
                loadingHelper.reset();
                resetLoadingState();
            }

            return;
        }
        // No location provider is enabled: run a location settings check instead
        loadingHelper.reset();
        // Builds the same request as the update path, here only to describe to the settings check
        // what must be satisfied.
        LocationRequest locationrequest1 = new LocationRequest();
        locationrequest1.setWaitForAccurateLocation(true);
        locationrequest1.setPriority(100);
        locationrequest1.setInterval(5000L);
        locationrequest1.setFastestInterval(5000L);
        ArrayList arraylist = new ArrayList();
        arraylist.add(locationrequest1);

        SettingsClient googleapiclient = LocationServices.getSettingsClient(this);

        // The check runs asynchronously: success goes to a FirestoreResultHandler and failure to a
        // FailureDispatcher, both holding this activity.
        LocationSettingsRequest locationsettingsrequest = new LocationSettingsRequest.Builder().addAllLocationRequests(arraylist).setAlwaysShow(true).build();

        /* Library code (play-services-location, inlined body of SettingsClient.checkLocationSettings): out of the build, see README.
        TaskApiBuilder taskapibuilder = y_2.a();
        taskapibuilder.call = new RequestCall(locationsettingsrequest,  8);
        taskapibuilder.methodKey = 2426;
        */

        googleapiclient.checkLocationSettings(locationsettingsrequest)

            .addOnSuccessListener(new FirestoreResultHandler(this,  8))
            .addOnFailureListener(new FailureDispatcher(this,  4));
    }

    /**
     * Restores the idle UI, undoing the three changes made when updates start: the button is
     * enabled, gets its resource label back, and the progress bar is set to GONE (8).
     */
    public final void resetLoadingState() {
        ((Button) binding.actionView).setEnabled(true);
        ((Button) binding.actionView).setText(2131886200);
        ((ProgressBar) binding.progressView).setVisibility(8);
    }

    /**
     * Duration 0 is Toast.LENGTH_SHORT.
     */
    public final void showToast(String msg) {
        Toast.makeText(this, msg, 0).show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes the pending runnables and stops the updates, so no callback or timeout fires
        // while the activity is paused.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(fallbackRunnable);
        locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public final void onRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results) {
        super.onRequestPermissionsResult(request_code, permissions, grant_results);
        if (request_code != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        if (grant_results.length > 0 && grant_results[0] == 0) {
            requestLocation(false);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(2131886137);
            dialogBuilder.setMessage(2131887119);
            dialogBuilder.setPositiveButton(2131886158, new ActionClickListener(this,  6));
            // A null listener makes the negative button only dismiss the dialog.
            dialogBuilder.setNegativeButton(2131886221, null);
            dialogBuilder.show();
        } else {
            loadingHelper.reset();
            showToast(getString(2131886753));
        }
    }
}
