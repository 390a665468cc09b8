package com.chat.chinadating.Start;

import app.listeners.ActionClickListener;
import app.listeners.FirestoreResultHandler;
import app.listeners.PageCursor;
import app.listeners.ViewClickHandler;

import app.chat.handlers.AccountBinding;
import ui.AlertDialogBuilder;
import app.chat.handlers.FailureDispatcher;

import startup.LoadingHelper;
import app.handlers.LocationCallback;
import app.handlers.LocationRunnable;

import permissions.PermissionHelper;

import content.ColorCompat;

import insets.Api23InsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;
import insets.LegacyInsetsController;

import auth.AuthUser;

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
import androidx.fragment.app.Y_2;

import com.chat.chinadating.R;
import com.google.android.gms.common.api.internal.y_2;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import result.ActivityLauncher2;

import systembars.InsetsController;

import base.ActionHolder;

import location.LocationClient;
import location.LocationServices;
import location.LocationSettingsRequest;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.TaskApiBuilder;

import bindings.ResultDispatcher;

import calls.RequestCall;

import views.ViewFinder;

public final class LocationActivity extends ActionHolder {

    public static final int DEFAULT_CODE = 0;

    private static final int REQUEST_LOCATION_PERMISSION = 1001;

    public ResultDispatcher binding;

    public AuthUser currentUser;
    public FirebaseFirestore firestore;

    public LocationClient locationClient;
    public LocationManager locationManager;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LoadingHelper loadingHelper = new LoadingHelper();
    public final ActivityLauncher2 permissionLauncher =
            (ActivityLauncher2) registerForResult(new Y_2(4), new PageCursor(this, 9));
    public final LocationCallback locationCallback = new LocationCallback(this);

    public final LocationRunnable fallbackRunnable = new LocationRunnable(this, 3);

    public final LocationRunnable timeoutRunnable = new LocationRunnable(this, 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate_result = getLayoutInflater().inflate(R.layout.activity_location, null, false);
        int id = R.id.btnAllowLocation;
        Button button = (Button) ViewFinder.findView(inflate_result, R.id.btnAllowLocation);
        if (button != null) {
            id = R.id.illustration;
            ImageView image_view = (ImageView) ViewFinder.findView(inflate_result, R.id.illustration);
            if (image_view != null) {
                id = R.id.main;
                if (((ConstraintLayout) ViewFinder.findView(inflate_result, R.id.main)) != null) {
                    id = R.id.progressBar;
                    ProgressBar progress_bar = (ProgressBar) ViewFinder.findView(inflate_result, R.id.progressBar);
                    if (progress_bar != null) {
                        id = R.id.subtitle;
                        if (((TextView) ViewFinder.findView(inflate_result, R.id.subtitle)) != null) {
                            id = R.id.title;
                            if (((TextView) ViewFinder.findView(inflate_result, R.id.title)) != null) {
                                id = R.id.toolbar;
                                if (((TextView) ViewFinder.findView(inflate_result, R.id.toolbar)) != null) {
                                    this.binding = new ResultDispatcher((ScrollView) inflate_result, button, progress_bar);
                                    setContentView((ScrollView) inflate_result);
                                    getWindow().setStatusBarColor(ColorCompat.getColor(this, android.R.color.white));
                                    Window window = getWindow();
                                    AccountBinding insetsController_compat = new AccountBinding(getWindow().getDecorView());
                                    InsetsController window$InsetsController;
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        // From API 30 the platform insets controller is wrapped and the window kept alongside it
                                        Api30InsetsController api30Controller = new Api30InsetsController(window.getInsetsController(), insetsController_compat);
                                        api30Controller.window = window;
                                        window$InsetsController = api30Controller;
                                    } else {
                                        window$InsetsController = Build.VERSION.SDK_INT >= 26 ? new Api26InsetsController(getWindow(), insetsController_compat) : Build.VERSION.SDK_INT >= 23 ? new Api23InsetsController(getWindow(), insetsController_compat) : new LegacyInsetsController(getWindow(), insetsController_compat);
                                    }
                                    window$InsetsController.setLightStatusBars(true);
                                    loadingHelper.reset();
                                    this.currentUser = FirebaseAuth.getInstance().f;
                                    this.firestore = FirebaseFirestore.getInstance();
                                    this.locationClient = new LocationClient(this, LocationServices.API, com.google.android.gms.common.api.e_2.i, new com.google.android.gms.common.api.internal.a_2());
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

    public final void requestLocation(boolean force) {
        if (ColorCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != 0) {
            PermissionHelper.requestPermissions(this, new String[] {
                                                      "android.permission.ACCESS_FINE_LOCATION" }, REQUEST_LOCATION_PERMISSION);
            return;
        }
        if (force || locationManager.isProviderEnabled("gps")
                || locationManager.isProviderEnabled("network")) {

            ((Button) binding.actionView).setEnabled(false);
            ((Button) binding.actionView).setText(2131886457);
            ((ProgressBar) binding.progressView).setVisibility(0);

            try {
                LocationRequest locationrequest = new LocationRequest();
                locationrequest.m = true;
                locationrequest.a = 100;
                locationrequest.B();
                LocationRequest.O(5000L);
                locationrequest.d = true;
                locationrequest.c = 5000L;
                locationClient.requestLocationUpdates(
                    locationrequest, locationCallback, Looper.getMainLooper());

                // Timeout check after 15 seconds
                handler.postDelayed(timeoutRunnable, 15000);

            } catch (SecurityException e) {

                loadingHelper.reset();
                resetLoadingState();
            }

            return;
        }
        // No location provider is enabled: run a location settings check instead
        loadingHelper.reset();
        LocationRequest locationrequest1 = new LocationRequest();
        locationrequest1.m = true;
        locationrequest1.a = 100;
        locationrequest1.B();
        LocationRequest.O(5000L);
        locationrequest1.d = true;
        locationrequest1.c = 5000L;
        ArrayList arraylist = new ArrayList();
        arraylist.add(locationrequest1);

        com.google.android.gms.common.api.l_2 googleapiclient = new LocationClient(this, this, LocationServices.API, com.google.android.gms.common.api.e_2.i, com.google.android.gms.common.api.k_2.c);

        LocationSettingsRequest locationsettingsrequest = new LocationSettingsRequest(arraylist, true, false, null);

        TaskApiBuilder taskapibuilder = y_2.a();
        taskapibuilder.call = new RequestCall(locationsettingsrequest,  8);
        taskapibuilder.methodKey = 2426;

        googleapiclient.doRead(taskapibuilder.build())
            .addOnSuccessListener(new FirestoreResultHandler(this,  8))
            .addOnFailureListener(new FailureDispatcher(this,  4));
    }

    public final void resetLoadingState() {
        ((Button) binding.actionView).setEnabled(true);
        ((Button) binding.actionView).setText(2131886200);
        ((ProgressBar) binding.progressView).setVisibility(8);
    }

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
        } else if (!PermissionHelper.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
            dialogBuilder.setTitle(2131886137);
            dialogBuilder.setMessage(2131887119);
            dialogBuilder.setPositiveButton(2131886158, new ActionClickListener(this,  6));
            dialogBuilder.setNegativeButton(2131886221, null);
            dialogBuilder.show();
        } else {
            loadingHelper.reset();
            showToast(getString(2131886753));
        }
    }
}
