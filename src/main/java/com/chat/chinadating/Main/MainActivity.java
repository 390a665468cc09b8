package com.chat.chinadating.Main;

import B1.c0;

import G.j_2;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

import U3.k_2;

import V3.z_2;

import app.handlers.BackPressCallback;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.CallbackOwner;
import app.listeners2.PushPermissionHelper;
import app.tasks.ActionRunnable;
import utils.ResultCollector;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Y_2;
import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import d.e_2;

import f4.v0_2;

import g.l_2;

import l5.c_2;

import n5.a_2;

import t3.g_2;

import t5.d_2;
import t5.i_2;

import y3.b_2;

public final class MainActivity extends l_2 {


    public static final String[] EMPTY_STRINGS = {"", "", "", "", ""};
    public static final int[] ICON_IDS = {2131231004, 2131231006, 2131231005, 2131231003, 2131231002};

    public CallbackOwner binding;
    public final a_2 disposables = new a_2(0);
    public ActivityTracker statusTracker;
    public k_2 currentUser;
    public String uid;
    public FirebaseFirestore firestore;

    public final e_2 signInLauncher =
            (e_2) v(new Y_2(2), new PushPermissionHelper(this));

    public final BackPressCallback backPressCallback = new BackPressCallback(this, 2);

    public final void tintIcon(g_2 iconHolder, int color) {
        if (iconHolder.a != null)
            iconHolder.a.setColorFilter(j_2.getColor(this, color), PorterDuff.Mode.SRC_IN);
    }

//khởi động
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View view;
        super.onCreate(savedInstanceState);

        setTheme(2131951627);


        view = getLayoutInflater().inflate(2131492974, null, false);

        int i = 2131296398;
        AppBarLayout appBarLayout = (AppBarLayout) b_2.o(view, 2131296398);
        if (appBarLayout != null) {
            i = 2131297031;
            ViewPager viewPager = (ViewPager) b_2.o(view, 2131297031);
            if (viewPager != null) {
                i = 2131297258;
                TabLayout tabLayout = (TabLayout) b_2.o(view, 2131297258);
                if (tabLayout != null) {

                    binding = new CallbackOwner(
                            (LinearLayout) view,
                            viewPager,
                            tabLayout,
                            3
                    );

                    setContentView(view);

                    statusTracker = ActivityTracker.instance;

                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    currentUser = auth.f;

                    firestore = FirebaseFirestore.getInstance();

                    if (currentUser != null) {
                        z_2 userprofile = (z_2) currentUser;
                        uid = userprofile.b.a;
                        if (uid != null) {
                            // a different signed-in user resets the tracker's counter
                            DocumentReference userDocument = statusTracker.userDocument;
                            if (userDocument != null && !userDocument.getId().equals(uid)) {
                                statusTracker.counter.set(0);
                            }
                        }

                        getSharedPreferences("user_prefs", MODE_PRIVATE).edit()
                                .putString("user_uid", uid)
                                .apply();
                    }

                    getWindow().setStatusBarColor(j_2.getColor(this, android.R.color.white));

                    final Window window = getWindow();
                    final View decorView = getWindow().getDecorView();
                    final v0_2 controller;
                    final c0 fallbackImpl = new c0(decorView);
                    if (Build.VERSION.SDK_INT >= 30) {
                        H0_2 api30Controller = new H0_2(window.getInsetsController(), fallbackImpl);
                        controller = api30Controller;
                        api30Controller.c = window;
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        controller = new G0_2(window, fallbackImpl);
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            controller = new F0(window, fallbackImpl);
                        } else {
                            controller = new E0_2(window, fallbackImpl);
                        }
                    }
                    controller.C(true);

                    {

                        ((LinearLayout) binding.root).post(new ActionRunnable(this, 5));

                    }

                    if (savedInstanceState == null) {
                        b_2 obs;

                        if (currentUser != null && uid != null) {
                            PushPermissionHelper async = new PushPermissionHelper(this);

                            b_2 observableCreate = new d_2(async, 0);
                            obs = observableCreate;
                        } else {
                            obs = t5.e_2.p;
                        }

                        t5.g_2 o1 = obs.Z(A5.e_2.a);

                        m5.g_2 mainScheduler = c_2.a();

                        t5.g_2 o2 = new t5.g_2(o1, mainScheduler, 0);

                        PushPermissionHelper interruptibleObservable = new PushPermissionHelper(this);

                        b_2 o3 = new i_2(o2, interruptibleObservable);
                        ResultCollector success = new ResultCollector(21);
                        ResultCollector error = new ResultCollector(22);

                        s5.b_2 observer = new s5.b_2(0, error, success);
                        o3.X(observer);
                        disposables.a(observer);
                    }

                    getWindow().setFlags(16777216, 16777216);

                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));


    }

    @Override
    public final void onDestroy() {
        try {
            if (getApplicationContext() != null) {
                Context context = getApplicationContext();
                com.bumptech.glide.b_2.c(context).c(context).r();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
        disposables.c();
        binding = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (currentUser == null) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }

        this.a().a(this, backPressCallback);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623944, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2131296935) {
            startActivity(new Intent(this, SubmitActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        statusTracker.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        statusTracker.setForeground(true);
    }
}
