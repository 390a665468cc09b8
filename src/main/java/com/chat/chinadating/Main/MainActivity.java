/*
 * Hosts the main screen. It inflates a layout with an app bar, a tab strip and a pager, records
 * the signed-in user and gives the status bar a white, light appearance. On first creation it runs
 * a background Completable built from PushPermissionHelper. Its lifecycle callbacks keep the
 * shared ActivityTracker's foreground flag current and send users who are not signed in to
 * StartActivity. Rx subscriptions go into one CompositeDisposable, so onDestroy can cancel them
 * together and drop the binding.
 */
package com.chat.chinadating.Main;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/





import app.handlers.BackPressCallback;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.CallbackOwner;
import app.listeners2.PushPermissionHelper;
import app.tasks.ActionRunnable;
import util.ResultCollector;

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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class MainActivity extends AppCompatActivity {









    public static final String[] EMPTY_STRINGS = {"", "", "", "", ""};
    public static final int[] ICON_IDS = {2131231004, 2131231006, 2131231005, 2131231003, 2131231002};

    public CallbackOwner binding;
    /**
     * This owns every Rx subscription started here, and onDestroy disposes it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ActivityTracker statusTracker;
    public FirebaseUser currentUser;
    public String uid;
    public FirebaseFirestore firestore;

    /**
     * The launcher is registered during construction because the Activity Result API requires
     * registration before the activity is started. It uses the single-permission request contract.
     */
    public final ActivityResultLauncher signInLauncher =
            (ActivityResultLauncher) registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PushPermissionHelper(this));

    public final BackPressCallback backPressCallback = new BackPressCallback(this, 2);

    /**
     * color is a color resource id resolved through ContextCompat, and SRC_IN paints the icon's
     * opaque pixels in that color. A tab without an icon is left alone.
     */
    public final void tintIcon(TabLayout.Tab iconHolder, int color) {
        if (iconHolder.getIcon() != null)
            iconHolder.getIcon().setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_IN);
    }

//khởi động
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View view;
        super.onCreate(savedInstanceState);

        // The theme is applied before inflation so the inflated views pick it up.
        setTheme(2131951627);


        view = getLayoutInflater().inflate(2131492974, null, false);

        // i tracks the id being looked up, so the exception after the nested checks names the
        // first view that was missing.
        int i = 2131296398;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, 2131296398);
        if (appBarLayout != null) {
            i = 2131297031;
            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(view, 2131297031);
            if (viewPager != null) {
                i = 2131297258;
                TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, 2131297258);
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
                    currentUser = auth.getCurrentUser();

                    firestore = FirebaseFirestore.getInstance();

                    if (currentUser != null) {
                        FirebaseUser userprofile = currentUser;
                        uid = userprofile.getUid();
                        if (uid != null) {
                            // a different signed-in user resets the tracker's counter
                            DocumentReference userDocument = statusTracker.userRef;
                            // A tracker with no document yet keeps its counter.
                            if (userDocument != null && !userDocument.getId().equals(uid)) {
                                statusTracker.counter.set(0);
                            }
                        }

                        // This runs only when a user is signed in, and apply writes the value
                        // asynchronously.
                        getSharedPreferences("user_prefs", MODE_PRIVATE).edit()
                                .putString("user_uid", uid)
                                .apply();
                    }

                    getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

                    final Window window = getWindow();
                    final View decorView = getWindow().getDecorView();
                    final WindowInsetsControllerCompat controller;
                    /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                    final c0 fallbackImpl = new c0(decorView);
                    */
                    final View fallbackImpl = (decorView);
                    // Every branch builds the same controller from the window and decor view, so
                    // the result does not depend on the SDK level.
                    if (Build.VERSION.SDK_INT >= 30) {
                        WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, fallbackImpl);
                        controller = api30Controller;
                        /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                        api30Controller.c = window;
                        */
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        controller = new WindowInsetsControllerCompat(window, fallbackImpl);
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            controller = new WindowInsetsControllerCompat(window, fallbackImpl);
                        } else {
                            controller = new WindowInsetsControllerCompat(window, fallbackImpl);
                        }
                    }
                    // The light appearance makes the system draw dark status icons over the white
                    // bar set above.
                    controller.setAppearanceLightStatusBars(true);

                    {

                        ((LinearLayout) binding.root).post(new ActionRunnable(this, 5));

                    }

                    // This runs only on first creation; after a configuration change the saved
                    // state is non-null and the setup is not repeated.
                    if (savedInstanceState == null) {
                        Completable obs;

                        // Without a signed-in user the chain completes at once, so only the
                        // doFinally step and the success handler run.
                        if (currentUser != null && uid != null) {
                            PushPermissionHelper async = new PushPermissionHelper(this);

                            Completable observableCreate = Completable.create(async);
                            obs = observableCreate;
                        } else {
                            obs = Completable.complete();
                        }

                        // The work runs on an io thread, while completion, the doFinally step and
                        // both handlers run on the main thread.
                        Completable o1 = obs.subscribeOn(Schedulers.io());

                        Scheduler mainScheduler = AndroidSchedulers.mainThread();

                        Completable o2 = o1.observeOn(mainScheduler);

                        PushPermissionHelper interruptibleObservable = new PushPermissionHelper(this);

                        Completable o3 = o2.doFinally(interruptibleObservable);
                        ResultCollector success = new ResultCollector(21);
                        ResultCollector error = new ResultCollector(22);

                        // Adding the subscription to disposables lets onDestroy cancel it if it is
                        // still running.
                        Disposable observer = o3.subscribe(success, error);
                        disposables.add(observer);
                    }

                    getWindow().setFlags(16777216, 16777216);

                    return;
                }
            }
        }
        // Reached only when one of the three views is missing, and i holds that view's id.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));


    }

    @Override
    public final void onDestroy() {
        // Glide cleanup is guarded so that a failure there cannot skip super.onDestroy.
        try {
            if (getApplicationContext() != null) {
                Context context = getApplicationContext();
                Glide.with(context).onDestroy();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
        disposables.dispose();
        // Clearing the binding stops the activity from holding its views after destroy.
        binding = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // currentUser is read once in onCreate, so this check does not see a sign-out that happens
        // later.
        if (currentUser == null) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }

        // The callback is tied to this activity as its lifecycle owner, so the dispatcher uses it
        // only while the activity is started.
        this.getOnBackPressedDispatcher().addCallback(this, backPressCallback);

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
        // This keeps the shared tracker's foreground flag in step with whether this screen is
        // visible.
        statusTracker.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        statusTracker.setForeground(true);
    }
}
