package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Base of the jobs' tests: a fresh in-memory backend per test, and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshBackends() throws Exception {
        // Clears each class's static fields of its own type, so the next getInstance builds a
        // fresh backend and no data leaks between tests.
        for (Class<?> type : new Class<?>[] {FirebaseFirestore.class, FirebaseAuth.class,
                com.google.firebase.storage.FirebaseStorage.class, com.google.firebase.functions.FirebaseFunctions.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // What the manifest's FirebaseInitProvider does on a phone (Robolectric starts no providers): the Storage
        // stand-in takes its directory from the default FirebaseApp.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // A phone runs the app in the process named after its package; Robolectric leaves the application's processName
        // unset once the manifest's <application> holds meta-data (ProfileEditActivity reads it).
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.processName == null) info.processName = info.packageName;
        // The app-wide profile cache (ProfileRepository.getInstance) holds the signed-in uid and the users collection of
        // the test that made it: the next test builds its own.
        app.profile.tasks.ProfileRepository.instance = null;
        // Robolectric calls Application.onTerminate after each test (a phone never does) and MainApplication then shuts
        // the app-wide pool (AppExecutors.instance) down for good: give the next test running pools again.
        executors.ExecutorPool pool = ui.listeners.AppExecutors.instance;
        // getAndSet both tests and clears the flag. Pools are replaced only after a shutdown, and
        // tasks left in an old pool are not moved over.
        if (pool.shutDown.getAndSet(false)) {
            // getFields sees public fields only. Fields that are not a ThreadPoolExecutor are left
            // as they are.
            for (java.lang.reflect.Field field : executors.ExecutorPool.class.getFields()) {
                if (field.getType() != java.util.concurrent.ThreadPoolExecutor.class) continue;
                java.util.concurrent.ThreadPoolExecutor old = (java.util.concurrent.ThreadPoolExecutor) field.get(pool);
                // The new pool keeps the old core size, maximum size and thread factory, with a 30
                // s keep-alive and an unbounded queue.
                java.util.concurrent.ThreadPoolExecutor fresh = new java.util.concurrent.ThreadPoolExecutor(old.getCorePoolSize(),
                        old.getMaximumPoolSize(), 30L, java.util.concurrent.TimeUnit.SECONDS,
                        new java.util.concurrent.LinkedBlockingQueue<>(), old.getThreadFactory());
                // Idle core threads die after 30 s, so pools of finished tests do not keep threads
                // alive.
                fresh.allowCoreThreadTimeOut(true);
                field.setAccessible(true);
                field.set(pool, fresh);
            }
        }
    }

    /** Runs the main looper while background threads finish their work. */
    public static void idle() {
        // A fixed 30 rounds of about 10 ms each, about 300 ms of real time, whether or not work is
        // pending.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms, about 5 s, before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // A last idle and check: a condition met in the final round still passes, and the
        // callbacks it posted run.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Like waitFor, but the main looper's clock runs too (100 ms a step), so delayed posts (debounced writes) run. */
    public static void waitForClock(BooleanSupplier condition) {
        // At most 300 steps of 100 ms each, 30 s of looper time. Unlike waitFor, there is no
        // closing idle.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static <T> T await(Task<T> task) {
        waitFor(task::isComplete);
        // A failed task fails the test with the task's exception as the cause.
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return task.getResult();
    }

    /** The device has a connection to the internet (Robolectric's default network has none). */
    public static void online() {
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The internet capability is attached to the currently active network only.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
    }

    /** Creates an account and signs it in; returns its uid. */
    public static String signUp(String email, String password) {
        return await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)).getUser().getUid();
    }

    /** The document at a path such as "users/u1/likes/u2". */
    public static DocumentReference doc(String path) {
        // The path must alternate collection and document. An odd number of parts, or a bare
        // "users", runs past the array and throws.
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
        return ref;
    }

    public static void put(String path, Map<String, Object> data) {
        // set replaces the whole document; fields not in data are dropped.
        await(doc(path).set(data));
    }

    public static Map<String, Object> get(String path) {
        // Gives null when no document exists at the path.
        return await(doc(path).get()).getData();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setClass overrides any component the intent named, so intents taken from started() can
        // be passed in directly. setup runs create, start, resume and shows the window.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    /** The activity the given one started last, or null. */
    public static Intent started(Activity activity) {
        // Each call removes the intent it returns, so asking twice gives the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first view of the given type in the activity's window (depth first), or null. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user's pull-to-refresh: the activity's SwipeRefreshLayout calls its OnRefreshListener. */
    public static void pullToRefresh(Activity activity) throws Exception {
        // Reads SwipeRefreshLayout's private mListener, so only the listener runs, with no gesture
        // or spinner. Without a SwipeRefreshLayout, find gives null and the read throws.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(
                find(activity, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class))).onRefresh();
    }

    private static void collect(View view, List<String> out) {
        // Hidden views are skipped with their subtrees. Texts come in depth-first order, and empty
        // ones are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The waits go on looping rather than stopping.
            Thread.currentThread().interrupt();
        }
    }
}
