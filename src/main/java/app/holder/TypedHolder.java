package app.holder;

/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import accessibility.ViewCommand;

import actions.ActionCallback;

import analytics.AppHolder;
import analytics.AppService;
import analytics.ConsentState;
import analytics.Experiments;
import analytics.ProviderHelper;
import analytics.ServiceHolder;

import appcheck.AppCheckResult;

import auth.ConfigException;
import auth.ReportedComment;

import cache.CacheEntry;

import callbacks.TaskCallback;

import checktokens.TokenResult;

import app.listeners.DispatchCallback;
import app.listeners.PageCursor;
import app.listeners.ReportedPostsTaskCallback;
import common.UsersAdapter;

import compat.ContentInfoHelper;
import compat.ContentInfoWrapper;
import compat.ContentSource;
import compat.InsetsListener;
import compat.ViewCompat;
import compat.WindowInsets;

import databinding.ActivityBinding;

import di.InjectionPoint;

import app.ui.DelegatingCallback;

import errors.ErrorUtils;

import app.users.UsersFragment;

import app.chat.handlers.AccountBinding;
import handlers.LruCache2;

import input.FocusRunnable;

import loaders.AssetFetcherFactory;
import loaders.AssetLoader;
import loaders.Loader;
import loaders.LoaderCache;
import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.UriFetcherFactory;
import loaders.UriLoader;

import mainthread.MainThreadSchedulers;

import menu.PopupMenuWrapper;

import observers.CallbackObserver;

import provider.Factory;

import result.ActivityResult;
import result.ActivityResultCallback;

import runtime.Transport;

import rx.Single;

import scheduling.Scheduler;

import schedulers.Schedulers;

import sessions.EventErrorHandler;
import sessions.SessionEvent;

import single.ChainedSingle;
import single.ObserveOnObserver;
import single.SourceSingle;

import storage.Storage;

import tasks.FontTask;

import tokens.TokenLoader;

import transport.Encoding;
import transport.EventRecord;
import transport.Priority;
import transport.TransportFactory;

import updaters.ViewUpdater;
*/
import app.listeners.DispatchCallback;
import app.listeners.ReportedPostsTaskCallback;
import app.listeners.UserListAdapter;
import app.users.UsersFragment;
import app.bindings.ActivityBinding;
import updaters.ViewUpdater;
import util.CacheUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.ProxyBillingActivityV2;
/* LIBRARY CODE (glide RequestManager under its R8 name, merged here by R8): out of the build, see README
import com.bumptech.glide.m_2;
import com.chat.chinadating.Reports.ReportTask;
*/
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.Reports.ReportRemovalTask;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedPostsLoader;
import com.chat.chinadating.Visitors.VisitDeleter;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.chat.chinadating.Visitors.VisitorsRepository;
import com.chat.chinadating.java.Circle;
/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import com.google.android.gms.common.api.internal.u_2;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.measurement.zznv;
import com.google.android.gms.internal.measurement.zzoz;
import com.google.android.gms.internal.play_billing.zzc;
*/
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.auth.internal.GenericIdpActivity;
*/

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pairs an int kind with one target object. Each method casts target to the type it needs, so
 * calling a method that does not match the stored target throws ClassCastException.
 */
public class TypedHolder {
    public static TypedHolder instance;
    /**
     * Set once in the constructor; none of the methods shown here reads it.
     */
    public final int kind;
    /**
     * Never reassigned, but several methods change the state of the object it refers to.
     */
    public final Object target;

    /* LIBRARY CODE (glide model-loader factories (kinds 21-24), merged here by R8): out of the build, see README
    public TypedHolder(int i8) {
        this.kind = i8;
        switch (i8) {
            case 24:
                this.target = new TypedHolder(22);
                return;
            default:
                this.target = new LoaderCache(500L);
                return;
        }
    }
    */

    public TypedHolder(Object obj, int i8) {
        // Both values are stored as given, and nothing ties kind to the type of obj. A null obj
        // makes the methods below throw NullPointerException on first use, except where they check
        // for it.
        this.kind = i8;
        this.target = obj;
    }

    /* LIBRARY CODE (play-services-auth sign-in Storage (kind 0), core FontProvider client (16), play-services-measurement session manager, merged here by R8): out of the build, see README
    public TypedHolder(Context context) {
        this.kind = 0;
        this.target = DonatorsAdapter.create(context);
        ((DonatorsAdapter) this.target).load();
        ((DonatorsAdapter) this.target).sync();
    }

    public TypedHolder(Context context, Uri uri) {
        this.kind = 16;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    public static synchronized TypedHolder getInstance(Context context) {
        return getInstanceCached(context.getApplicationContext());
    }

    public static synchronized TypedHolder getInstanceCached(Context context) {
        if (TypedHolder.instance != null) {
            return TypedHolder.instance;
        }
        TypedHolder.instance = new TypedHolder(context);
        return TypedHolder.instance;
    }

    public void checkSessionTimeout() {
        AppHolder appHolder = (AppHolder) this.target;
        appHolder.assertMainThread();
        ConsentState consentState = (ConsentState) appHolder.app;
        ConsentState.checkPrefs(consentState.session);
        if (consentState.session.isExpired(System.currentTimeMillis())) {
            ConsentState.checkPrefs(consentState.session);
            consentState.session.sessionFlag.set(true);
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            if (runningAppProcessInfo.importance == 100) {
                ConsentState.checkLogger(consentState.logger);
                consentState.logger.info.log("Detected application was in foreground");
                startSession(System.currentTimeMillis(), false);
            }
        }
    }

    public void handleSessionUpdate(long j5, boolean z5) {
        AppHolder appHolder = (AppHolder) this.target;
        appHolder.assertMainThread();
        appHolder.assertNotDestroyed();
        ConsentState consentState = (ConsentState) appHolder.app;
        ConsentState.checkPrefs(consentState.session);
        if (consentState.session.isExpired(j5)) {
            ConsentState.checkPrefs(consentState.session);
            consentState.session.sessionFlag.set(true);
            zzoz.zzc();
            if (consentState.config.isEnabled(null, Experiments.FLAG_SESSION_END)) {
                consentState.getSessionManager().reset();
            }
        }
        ConsentState.checkPrefs(consentState.session);
        consentState.session.lastSessionStart.set(j5);
        ConsentState.checkPrefs(consentState.session);
        if (consentState.session.sessionFlag.get()) {
            startSession(j5, z5);
        }
    }

    public void startSession(long j5, boolean z5) {
        AppHolder appHolder = (AppHolder) this.target;
        appHolder.assertMainThread();
        ConsentState consentState = (ConsentState) appHolder.app;
        if (consentState.isReady()) {
            ConsentState.checkPrefs(consentState.session);
            consentState.session.lastSessionStart.set(j5);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            ConsentState.checkLogger(consentState.logger);
            consentState.logger.info.log(Long.valueOf(elapsedRealtime), "Session started, time");
            Long valueOf = Long.valueOf(j5 / 1000);
            ConsentState.checkConsent(consentState.consent);
            consentState.consent.setSessionId(j5, valueOf, "auto", "_sid");
            ConsentState.checkPrefs(consentState.session);
            consentState.session.sessionFlag.set(false);
            Bundle bundle = new Bundle();
            bundle.putLong("_sid", valueOf.longValue());
            if (consentState.config.isEnabled(null, Experiments.FLAG_AIB) && z5) {
                bundle.putLong("_aib", 1L);
            }
            ConsentState.checkConsent(consentState.consent);
            consentState.consent.logSessionEvent(bundle, "auto", "_s", j5);
            zznv.zzc();
            if (consentState.config.isEnabled(null, Experiments.FLAG_REFERRER)) {
                ConsentState.checkPrefs(consentState.session);
                String str = consentState.session.referrer.get();
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                Bundle bundle2 = new Bundle();
                bundle2.putString("_ffr", str);
                ConsentState.checkConsent(consentState.consent);
                consentState.consent.logSessionEvent(bundle2, "auto", "_ssr", j5);
            }
        }
    }
    */

    /* LIBRARY CODE (material SwipeDismissBehavior, play-services-location, core ContentInfoCompat/FontProvider, glide fetchers, measurement, billing ProxyBillingActivityV2, merged here by R8): out of the build, see README
    @Override // accessibility.ViewCommand
    public boolean dismiss(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (swipeDismissBehavior.s(view)) {
            WeakHashMap weakHashMap = ViewCompat.tagMap;
            boolean z5 = view.getLayoutDirection() == 1;
            int i8 = swipeDismissBehavior.e;
            if ((i8 != 0 || !z5) && (i8 != 1 || z5)) {
                ViewCompat.setTranslationX(view, view.getWidth());
            } else {
                ViewCompat.setTranslationX(view, -view.getWidth());
            }
            view.setAlpha(0.0f);
            DelegatingCallback delegatingCallback = swipeDismissBehavior.b;
            if (delegatingCallback != null) {
                delegatingCallback.onHideClick(view);
            }
            return true;
        }
        return false;
    }

    @Override // com.google.android.gms.common.api.internal.u_2
    public void accept(Object obj, Object obj2) {
        ((zzaz) obj).zzL((listeners.ResultCallback) this.target, new AccountBinding((TaskCompletionSource) obj2, 9), null);
    }

    @Override
    public Object createCredentials() {
        LruCache2 lruCache2 = (LruCache2) this.target;
        return new CacheEntry((Storage) lruCache2.storage, (PopupMenuWrapper) lruCache2.menu);
    }

    @Override // compat.ContentSource
    public ContentInfoWrapper buildContentInfo() {
        return new ContentInfoWrapper(new AccountBinding(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public void close() {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    @Override // loaders.AssetFetcherFactory
    public com.bumptech.glide.load.data.e_2 createAssetFetcher(AssetManager assetManager, String str) {
        return new com.bumptech.glide.load.data.j_2(assetManager, str, 1);
    }

    @Override // compat.ContentSource
    public void applyExtras(Bundle bundle) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) this.target, bundle);
    }

    @Override
    public Cursor queryProvider(Uri uri, String[] strArr, String[] strArr2) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null) {
            try {
                return contentProviderClient.query(uri, strArr, "query = ?", strArr2, null, null);
            } catch (RemoteException e5) {
                Log.w("FontsProvider", "Unable to query the content provider", e5);
                return null;
            }
        }
        return null;
    }

    @Override // analytics.ProviderHelper
    public void logEvent(String str, Bundle bundle) {
        if (TextUtils.isEmpty(str)) {
            ConsentState consentState = ((AppService) this.target).app;
            if (consentState != null) {
                ConsentState.checkLogger(consentState.logger);
                consentState.logger.errors.log("_err", "AppId not known when logging event");
            }
            return;
        }
        ((AppService) this.target).getExecutor().execute(new FontTask(this, str, bundle, 11, false));
    }

    @Override // compat.ContentSource
    public void setUri(Uri uri) {
        ContentInfoHelper.setUri((ContentInfo.Builder) this.target, uri);
    }

    @Override // result.ActivityResultCallback
    public void onActivityResultData(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        Intent data = activityResult.data;
        int i8 = zzc.zzh(data, "ProxyBillingActivityV2").a;
        ResultReceiver resultReceiver = proxyBillingActivityV2.z;
        if (resultReceiver != null) {
            resultReceiver.send(i8, data == null ? null : data.getExtras());
        }
        int resultCode = activityResult.resultCode;
        if (resultCode != -1 || i8 != 0) {
            zzc.zzn("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + i8);
        }
        proxyBillingActivityV2.finish();
    }

    @Override // loaders.UriFetcherFactory
    public com.bumptech.glide.load.data.e_2 createUriFetcher(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) this.target, uri, 1);
    }

    @Override // compat.ContentSource
    public void setSource(int i8) {
        ContentInfoHelper.setSource((ContentInfo.Builder) this.target, i8);
    }
    */

    public void loadImageInto(View view) {
        // A null view is ignored before the activity is even read.
        if (view == null) {
            return;
        }
        ReportedPostsActivity reportedPostsActivity = (ReportedPostsActivity) this.target;
        RequestManager requestManager = reportedPostsActivity.imageRequestManager;
        // The activity's request manager can be null. In that case there is nothing to clear and
        // the call returns quietly.
        if (requestManager != null) {
            // clear cancels any pending load for this view and releases what it held.
            requestManager.clear(view);
        }
    }

    /* LIBRARY CODE (glide loaders, material AppBarLayout insets, measurement, merged here by R8): out of the build, see README
    @Override // loaders.LoaderFactory
    public Loader createHandler(LoaderRegistry loaderRegistry) {
        switch (this.kind) {
            case 21:
                return new AssetLoader(0, (AssetManager) this.target, this);
            default:
                return new TokenLoader((TypedHolder) this.target);
            case 23:
                return new UriLoader(this);
        }
    }

    @Override // compat.InsetsListener
    public WindowInsets applyWindowInsets(View view, WindowInsets windowInsets) {
        AppBarLayout appBarLayout = (AppBarLayout) this.target;
        WeakHashMap weakHashMap = ViewCompat.tagMap;
        WindowInsets windowInsets2 = appBarLayout.getFitsSystemWindows() ? windowInsets : null;
        if (!Objects.equals(appBarLayout.k, windowInsets2)) {
            appBarLayout.k = windowInsets2;
            appBarLayout.setWillNotDraw(!(appBarLayout.y != null && appBarLayout.getTopInset() > 0));
            appBarLayout.requestLayout();
        }
        return windowInsets;
    }

    public boolean isAppIdMissing() {
        ConsentState consentState = (ConsentState) this.target;
        if (TextUtils.isEmpty(consentState.appId)) {
            ConsentState.checkLogger(consentState.logger);
            if (Log.isLoggable(consentState.logger.getTag(), 3)) {
                return true;
            }
            return false;
        }
        return false;
    }
    */

    public boolean isReady() {
        UsersFragment usersFragment = (UsersFragment) this.target;
        // All three conditions must hold. The attached flag is read first, so isAdded and binding
        // are only checked while it is set.
        return usersFragment.attached.get() && usersFragment.isAdded() && usersFragment.binding != null;
    }

    /* LIBRARY CODE (firebase-sessions event transport, merged here by R8): out of the build, see README
    public void sendSessionEvent(SessionEvent sessionEvent) {
        TransportFactory transportFactory = (TransportFactory) ((InjectionPoint) this.target).get();
        Encoding encoding = new Encoding("json");
        PageCursor pageCursor = new PageCursor(this, 20);
        ((Transport) transportFactory).send("FIREBASE_APPQUALITY_SESSION", encoding, pageCursor).schedule(new EventRecord(sessionEvent, Priority.DEFAULT, null), new EventErrorHandler(6));
    }
    */

    public void loadVisitors(String str) {
        VisitorsActivity visitorsActivity = (VisitorsActivity) this.target;
        // A null or empty id, or an activity that is not active, does nothing: no work starts and
        // no callback fires.
        if (str != null && !str.isEmpty() && visitorsActivity.isActive()) {
            VisitorsRepository repository = visitorsActivity.repository;
            VisitDeleter sourceTask = new VisitDeleter(repository, str);
            // The first VisitDeleter is the source that runs when the chain is subscribed. A
            // second instance with the same repository and id is chained after it and runs only
            // once the first completes, never after a failure.
            Completable sourceSingle = Completable.create(sourceTask);
            VisitDeleter chainedTask = new VisitDeleter(repository, str);
            // The subscription is made on an io thread, so the source does not run on the caller's
            // thread.
            Completable single = sourceSingle.doOnComplete(chainedTask).subscribeOn(Schedulers.io());
            Scheduler mainThread = AndroidSchedulers.mainThread();
            DispatchCallback dispatchCallback = new DispatchCallback(9, visitorsActivity, str);
            ViewUpdater viewUpdater = new ViewUpdater(visitorsActivity, 4);
            // observeOn hands both outcomes to the main thread, so the callbacks may touch views:
            // dispatchCallback on completion, viewUpdater on error. Subscribing here is what
            // starts the work.
            Disposable observer = single.observeOn(mainThread).subscribe(dispatchCallback, viewUpdater);
            Objects.requireNonNull(observer, "observer is null");
            try {
                /* Library code (rxjava, the subscribe the chain above does): out of the build, see README.
                single.subscribeActual(new ObserveOnObserver(observer, mainThread));
                */
            } catch (NullPointerException e5) {
                throw e5;
            } catch (Throwable e5) {
                throw CacheUtils.wrapError(e5, e5, "Actually not, but can't pass out an exception otherwise...", e5);
            }
            // The disposable is kept in the activity's container so the pending work can be
            // disposed together with it. It is added only after subscribe, so the work is already
            // under way at this point.
            visitorsActivity.disposables.add(observer);
        }
    }

    public void loadReports(String str) {
        ReportedPostsActivity reportedPostsActivity = (ReportedPostsActivity) this.target;
        // TextUtils.isEmpty covers both null and "", so neither starts a request.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Once the activity is no longer alive, nothing starts, so no callback from this call can
        // reach it.
        if (reportedPostsActivity.isAlive()) {
            ReportedPostsLoader loader = reportedPostsActivity.loader;
            // Both tasks share the loader and the id and differ only in the last argument. This
            // one is the source; the one below runs only after it completes.
            ReportRemovalTask sourceTask = new ReportRemovalTask(loader, str, 2);
            Completable sourceSingle = Completable.create(sourceTask);
            ReportRemovalTask chainedTask = new ReportRemovalTask(loader, str, 0);
            // The subscription happens on an io thread. observeOn below moves the callbacks back
            // to the main thread.
            Completable single = sourceSingle.doOnComplete(chainedTask).subscribeOn(Schedulers.io());
            Scheduler mainThread = AndroidSchedulers.mainThread();
            DispatchCallback dispatchCallback = new DispatchCallback(1, reportedPostsActivity, str);
            ReportedPostsTaskCallback taskCallback = new ReportedPostsTaskCallback(reportedPostsActivity, 1);
            // dispatchCallback receives completion and taskCallback receives errors, both on the
            // main thread.
            Disposable observer = single.observeOn(mainThread).subscribe(dispatchCallback, taskCallback);
            Objects.requireNonNull(observer, "observer is null");
            try {
                /* Library code (rxjava, the subscribe the chain above does): out of the build, see README.
                single.subscribeActual(new ObserveOnObserver(observer, mainThread));
                */
            } catch (NullPointerException e5) {
                throw e5;
            } catch (Throwable e5) {
                throw CacheUtils.wrapError(e5, e5, "Actually not, but can't pass out an exception otherwise...", e5);
            }
            // Kept with the activity's disposables, as in loadVisitors; the work is already
            // running when it is added.
            reportedPostsActivity.disposables.add(observer);
        }
    }

    public void appendItems(List list) {
        UserListAdapter usersAdapter;
        UsersFragment usersFragment = (UsersFragment) this.target;
        // Nothing is added while the fragment is not ready or has no adapter. The passed list is
        // then dropped, not kept for later.
        if (usersFragment.isReady() && (usersAdapter = usersFragment.adapter) != null) {
            ArrayList arrayList = (ArrayList) usersAdapter.items;
            // Take the size before addAll so the inserted range starts at the old end. With 10
            // items and 5 appended, this notifies positions 10 to 14. Taken after addAll, it would
            // point past the new items.
            int size = arrayList.size();
            // The adapter's list is changed in place and must be an ArrayList, or the cast above
            // throws ClassCastException. A null list throws here. An empty list adds nothing and
            // notifies a range of zero.
            arrayList.addAll(list);
            usersAdapter.notifyItemRangeInserted(size, list.size());
        }
    }

    public void fadeIn() {
        UsersFragment usersFragment = (UsersFragment) this.target;
        ActivityBinding activityBinding = usersFragment.binding;
        // The binding is null while the fragment has no view, and the fade is then skipped. Each
        // call restarts the view at alpha 0.7, even if it is already fully shown, and reaches full
        // opacity after 300 ms.
        if (activityBinding != null) {
            ((RecyclerView) activityBinding.recyclerView).setAlpha(0.7f);
            ((RecyclerView) usersFragment.binding.recyclerView).animate().alpha(1.0f).setDuration(300L).start();
        }
    }

    /* LIBRARY CODE (firebase-auth GenericIdpActivity / recaptcha continuations (kind 26, default), merged here by R8): out of the build, see README
    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        Task forException;
        switch (this.kind) {
            case 26:
                ReportedComment reportedComment = GenericIdpActivity.D;
                Uri uri = (Uri) this.target;
                Uri.Builder buildUpon = uri.buildUpon();
                if (task.isSuccessful()) {
                    AppCheckResult appCheckResult = (AppCheckResult) task.getResult();
                    if (((TokenResult) appCheckResult).error != null) {
                        Log.w("GenericIdpActivity", "Error getting App Check token; using placeholder token instead. Error: " + String.valueOf(((TokenResult) appCheckResult).error));
                    }
                    buildUpon.fragment("fac=" + ((TokenResult) appCheckResult).token);
                } else {
                    Exception exception = task.getException();
                    Log.e("GenericIdpActivity", "Unexpected error getting App Check token: ".concat(String.valueOf(exception.getMessage())));
                }
                return buildUpon.build();
            default:
                RecaptchaAction recaptchaAction = (RecaptchaAction) this.target;
                if (task.isSuccessful()) {
                    forException = ((RecaptchaTasksClient) task.getResult()).executeTask(recaptchaAction);
                } else {
                    Exception exception = task.getException();
                    com.google.android.gms.common.internal.K_2.i(exception);
                    if (exception instanceof ConfigException) {
                        if (Log.isLoggable("RecaptchaHandler", 4)) {
                            Log.i("RecaptchaHandler", "Ignoring error related to fetching recaptcha config - " + exception.getMessage());
                        }
                        forException = Tasks.forResult("");
                    } else {
                        forException = Tasks.forException(exception);
                    }
                }
                return forException;
        }
    }
    */

    public void prependItems(List list) {
        UserListAdapter usersAdapter;
        UsersFragment usersFragment = (UsersFragment) this.target;
        // Same guard as appendItems: without a ready fragment and an adapter, the list is dropped.
        if (usersFragment.isReady() && (usersAdapter = usersFragment.adapter) != null) {
            ((ArrayList) usersAdapter.items).addAll(0, list);
            // New items take positions 0 onward and every existing item moves down by list.size().
            // With 10 items and 3 prepended, the new ones take 0 to 2 and the old ones move to 3
            // to 12.
            usersAdapter.notifyItemRangeInserted(0, list.size());
        }
    }

    public void setRefreshing2(boolean z5) {
        ActivityBinding activityBinding = ((UsersFragment) this.target).binding;
        // Without a binding, the refresh indicator is left as it is.
        if (activityBinding != null) {
            ((SwipeRefreshLayout) activityBinding.swipeRefresh).setRefreshing(z5);
        }
    }

    /* LIBRARY CODE (core focus helper, play-services-auth Storage, measurement (kind 12), core ContentInfoCompat (kind 19), merged here by R8): out of the build, see README
    public void focusAndPost() {
        View targetView = (View) this.target;
        if (targetView == null) {
            return;
        }
        View view;
        if (targetView.isInEditMode() || targetView.onCheckIsTextEditor()) {
            targetView.requestFocus();
            view = targetView;
        } else {
            view = targetView.getRootView().findFocus();
        }
        if (view == null) {
            view = targetView.getRootView().findViewById(android.R.id.content);
        }
        if (view != null && view.hasWindowFocus()) {
            view.post(new FocusRunnable(view, 1));
        }
    }

    public synchronized void clearPrefs() {
        ReentrantLock reentrantLock = ((DonatorsAdapter) this.target).lock;
        reentrantLock.lock();
        try {
            ((DonatorsAdapter) this.target).prefs.edit().clear().apply();
        } finally {
            reentrantLock.unlock();
        }
    }

    public TypedHolder(ServiceHolder serviceHolder) {
        this.kind = 12;
        com.google.android.gms.common.internal.K_2.i(serviceHolder);
        this.target = serviceHolder;
    }

    public TypedHolder(ClipData clipData, int i8) {
        this.kind = 19;
        this.target = ContentInfoHelper.create(clipData, i8);
    }
    */

    public TypedHolder(ScrollView scrollView, Circle circle) {
        // This constructor always uses kind 7 and keeps circle as the target.
        this.kind = 7;
        this.target = circle;
    }
}
