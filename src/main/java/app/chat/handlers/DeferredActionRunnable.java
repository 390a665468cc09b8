package app.chat.handlers;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.google.android.material.snackbar.Snackbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.posts.PostViewHolder;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.Settings.SystemMetricsActivity;
/* Library code (firestore internals, import of case 2): out of the build, see README.
import com.google.firebase.firestore.core.FirestoreClient;
*/

import java.io.IOException;
import java.util.WeakHashMap;

/**
 * Runnable whose kind picks a UI action on target. The meaning of flag depends on the kind.
 */
public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DeferredActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = false;
    }

    public DeferredActionRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int j = 0;
                String[] labels = SystemMetricsActivity.LABELS;

                SystemMetricsActivity activity = (SystemMetricsActivity) target;
                // Nothing is shown once the activity is finishing, its binding is null or isAlive
                // is cleared.
                if (!activity.isFinishing() && activity.binding != null && activity.isAlive.get()) {
                    CoordinatorLayout root;
                    Resources resources;
                    try {
                        root = (CoordinatorLayout) activity.binding.root;
                    } catch (Exception exx) {
                        return;
                    }

                    // The flag selects which of the two messages the Snackbar shows.
                    int resId = flag ? 2131886208 : 2131886207;

                    try {
                        resources = root.getResources();
                        CharSequence text = resources.getText(resId);
                        Snackbar bar = Snackbar.make(root, text, Snackbar.LENGTH_LONG);
                        // The OK action uses TagClickListener kind 0, which has no effect of its
                        // own. The Snackbar dismisses itself when its action is tapped.
                        bar.setAction(android.R.string.ok, new TagClickListener(j));
                        bar.show();
                        // Both times are reset to 0 before the refresh task is posted, so the
                        // refresh starts from cleared values.
                        activity.startTime.set(0L);
                        activity.endTime.set(0L);
                        activity.handler.post(activity.refreshTask);
                    } catch (Exception exx) {

                    }
                }
                break;
            }
            /* Library code (firebase-installations FirebaseInstallations, FirestoreClient: cases 1, 2, nothing of the app creates them): out of the build, see README.
            case 1: {
                C4.d_2 manager = (C4.d_2) target;
                boolean flag = this.flag;
                D4.b_2 state;

                synchronized (C4.d_2.m) {
                    K3.i_2 contextHolder = manager.a;
                    contextHolder.a();

                    // cross-process lock while reading the stored installation state
                    z4.g_2 lock = z4.g_2.a(contextHolder.a);

                    try {
                        state = manager.c.t();
                    } finally {
                        if (lock != null) {
                            lock.u();
                        }
                    }
                }

                D4.b_2 newState;
                try {
                    int status = state.b;
                    if (status != 5 && status != 3) {
                        if (!flag && !manager.d.a(state)) {
                            return;
                        }
                        newState = manager.c(state);
                    } else {
                        newState = manager.i(state);
                    }
                } catch (C4.f_2 e) {
                    manager.j(e);
                    return;
                }

                manager.f(newState);
                manager.m(state, newState);
                if (newState.b == 4) {
                    manager.l(newState.a);
                }

                int newStatus = newState.b;
                Exception error;
                if (newStatus == 5) {
                    error = new C4.f_2();
                } else {
                    if (newStatus != 2 && newStatus != 1) {
                        manager.k(newState);
                        return;
                    }
                    error = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                }
                manager.j(error);
                break;
            }

            case 2:
                FirestoreClient.l((FirestoreClient) target, this.flag);
                break;

            */
            case 3: {
                boolean flag2 = this.flag;
                View view = (View) target;
                // A true flag tries the window insets controller first. With a false flag, or with
                // no controller, the code falls back to InputMethodManager.
                if (flag2) {
                    int sdk = Build.VERSION.SDK_INT;
                    int version = 30;

                    WindowInsetsControllerCompat result;
                    // On API 30 and above ViewCompat supplies the controller. Below that, one is
                    // built from the hosting activity's window.
                    if (sdk >= version) {
                        result = ViewCompat.getWindowInsetsController(view);
                    } else {
                        Context context = view.getContext();

                        // unwrap the context until the hosting activity is found
                        while (true) {
                            // The loop walks down the ContextWrapper chain to the first Activity.
                            // A context that is not a wrapper ends the search with no controller.
                            if (context instanceof ContextWrapper) {
                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;
                                    Window window = activity.getWindow();
                                    if (window != null) {
                                        result = new WindowInsetsControllerCompat(window, view);
                                    } else {
                                        result = null;
                                    }
                                    break;
                                } else {
                                    ContextWrapper wrapper = (ContextWrapper) context;
                                    context = wrapper.getBaseContext();
                                }
                            } else {
                                result = null;
                                break;
                            }
                        }
                    }

                    if (result != null) {
                        result.show(WindowInsetsCompat.Type.ime());
                        // The method returns here so showSoftInput is not also called.
                        return;
                    }
                }

                Context ctx = view.getContext();
                InputMethodManager imm = ContextCompat.getSystemService(ctx, InputMethodManager.class);
                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(view, 1);
                break;
            }

            case 4: {
                String targetUser = MessageActivity.activeChatUser;
                MessageActivity activity = (MessageActivity) target;
                int itemId = com.chat.chinadating.R.id.action_block;

                try {
                    // Nothing is changed once isUiGone reports true. A null menu or a missing
                    // block item also leaves the title as it is.
                    if (activity.isUiGone()) break;

                    Menu menu = activity.optionsMenu;
                    if (menu != null) {
                        MenuItem item = menu.findItem(itemId);
                        if (item == null) {
                            return;
                        }

                        // The flag selects which of the two titles the block item shows.
                        int resId = flag ? 2131887040 : 2131886181;
                        item.setTitle(resId);
                    }
                } catch (Exception ex1) {
                    return;
                }
                break;
            }
            default:
                PostViewHolder holder = (PostViewHolder) target;
                boolean flag3 = this.flag;
                // This is the only kind that passes flag on to another object.
                holder.updateLikeButton(flag3);
        }
    }
}
