package app.chat.handlers;

/* Library code (play-services-measurement): imports, out of the build, see README.
import measurement.AppLifecycle;
import measurement.AppState;
import measurement.BackgroundTask;
import measurement.ConfigHolder;
import measurement.ConsentHolder;
import measurement.ConsentState;
import measurement.EventStore;
import measurement.FilterComponent;
import measurement.Logger;
import measurement.MeasurementService;
import measurement.ParameterComponent;
import measurement.QueueMonitor;
import measurement.RemoteConfig;
import measurement.ServiceConfig;
import measurement.ServicePreferences;
import measurement.SessionComponent;
import measurement.SessionTracker;
*/

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

/* Library code (fragment): import, out of the build, see README.
import androidx.fragment.app.A0_2;
*/
import androidx.viewpager.widget.ViewPager;

/* Library code (grpc load balancer): imports, out of the build, see README.
import app.balancer.CallTracker;
import app.balancer.ChannelCore;
import app.balancer.ClickHandler;
import app.balancer.DrainTask;
import app.balancer.IdleTask;
import app.balancer.MessageManager;
import app.balancer.PickFirstWorker;
import app.balancer.ProfileEditPresenter;
import app.balancer.QueueDrainer;
import app.balancer.ReadyNotifier;
import app.balancer.ReconnectTask;
import app.balancer.StreamCloseTask;
import app.balancer.StreamController;
import app.balancer.SubchannelHolder;
import app.balancer.SubchannelState;
import app.balancer.SubchannelTask;
import app.balancer.Substream;
*/
import app.listeners.TaskRunnable;

/* Library code (grpc): import, out of the build, see README.
import rpc.Status;
*/

import com.chat.chinadating.Settings.SystemMetricsActivity;
/* Library code (billing): import, out of the build, see README.
import com.google.android.gms.internal.play_billing.zzie;
*/
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Chooses its action from kind. The target is cast to the type that kind expects, so pairing a
 * kind with the wrong target throws ClassCastException when run, not when built.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /* Library code (core, play-services-measurement: the kind 4 and 6 constructors): out of the build, see README.
    public DispatchRunnable(core.ComponentHolder holder, boolean flag) {
        this.kind = 4;
        this.target = holder;
    }

    public DispatchRunnable(MeasurementService service, ServiceConfig config) {
        this.kind = 6;
        this.target = service;
    }
    */

    public DispatchRunnable(Object obj, int kind) {
        // Both fields are final, so a posted instance always runs the same action on the same
        // object.
        this.kind = kind;
        this.target = obj;
    }

    /* Library code (databinding ViewDataBinding rebind, lifecycle LiveData postValue): out of the build, see README.
    private final void refreshAttachedView() {
        synchronized (this) {
            ((databind.BindingBase) this.target).pendingRebind = false;
        }
        // Drain references collected since the last rebind.
        while (databind.BindingBase.referenceQueue.poll() != null) {
        }
        if (!((databind.BindingBase) this.target).root.isAttachedToWindow()) {
            ((databind.BindingBase) this.target).root.removeOnAttachStateChangeListener(databind.BindingBase.reattachListener);
            ((databind.BindingBase) this.target).root.addOnAttachStateChangeListener(databind.BindingBase.reattachListener);
            return;
        }
        databind.BindingBase binding = (databind.BindingBase) this.target;
        if (binding.executingBindings) {
            binding.requestRebind();
        } else if (binding.hasPendingBindings()) {
            databind.BindingBase pendingBinding = (databind.BindingBase) this.target;
            pendingBinding.executingBindings = true;
            pendingBinding.executeBindings();
            ((databind.BindingBase) this.target).executingBindings = false;
        }
    }

    private final void dispatchPendingValue() {
        Object pendingValue;
        synchronized (((androidx.lifecycle.LiveData) this.target).mDataLock) {
            pendingValue = ((androidx.lifecycle.LiveData) this.target).mPendingData;
            ((androidx.lifecycle.LiveData) this.target).mPendingData = androidx.lifecycle.LiveData.NOT_SET;
        }
        ((androidx.lifecycle.LiveData) this.target).setValue(pendingValue);
    }
    */

    @Override
    public final void run() {
        // Only kind 0 has a branch. Any other kind makes run a no-op.
        switch (this.kind) {
            case 0:
                // Kind 0 needs a SystemMetricsActivity target. Nothing is rescheduled once the
                // activity is finishing, paused or no longer monitoring, so the periodic refresh
                // stops there. Restarting it needs a new post.
                if (!((SystemMetricsActivity) this.target).isFinishing() && !((SystemMetricsActivity) this.target).paused && ((SystemMetricsActivity) this.target).monitoring.get()) {
                    SystemMetricsActivity systemMetricsActivity = (SystemMetricsActivity) this.target;
                    // The next refresh is posted before this round's work is handed off, so it
                    // fires 2500 ms from now however long that work takes.
                    systemMetricsActivity.handler.postDelayed(systemMetricsActivity.refreshRunnable, 2500L);
                    ((SystemMetricsActivity) this.target).executor.execute(new TaskRunnable(this, 5));
                    // The work goes to the activity's executor as kind 5 with this runnable, not
                    // onto the handler's thread.
                    return;
                }
                return;
            /* Library code (viewpager, billing, glide, measurement, gms stats, firebase-auth, core, material, customview, databinding, lifecycle, activity, grpc, okhttp: cases 1-28, default): out of the build, see README.
            case 1:
                ViewPager viewPager = (ViewPager) this.target;
                viewPager.setScrollState(0);
                viewPager.populate();
                return;
            case 2:
                core.BillingTask billingTask = (core.BillingTask) this.target;
                core.BillingLogger billingLogger = billingTask.logger;
                billingLogger.setStatus(0);
                zzie timeoutReason = zzie.EXECUTE_ASYNC_TIMEOUT;
                core.BillingOutcome timedOut = core.BillingOutcomes.timedOut;
                billingLogger.logFailure(billingTask.operation, timedOut, timeoutReason);
                billingTask.complete(timedOut);
                return;
            case 3:
                Object referenceOwner = this.target;
                CallbackOwner callbackOwner = (CallbackOwner) referenceOwner;
                callbackOwner.getClass();
                while (true) {
                    try {
                        callbackOwner.release((refs.TrackedReference) ((ReferenceQueue) callbackOwner.referenceQueue).remove());
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 4:
                ((MeasurementService) ((core.ComponentHolder) this.target).owner).processPendingUploads();
                return;
            case 5:
                BackgroundTask backgroundTask = (BackgroundTask) this.target;
                dispatch.ResultDispatcher resultDispatcher = backgroundTask.dispatcher;
                ((AppLifecycle) resultDispatcher.target).verifyWorkerThread();
                AppLifecycle appLifecycle = (AppLifecycle) resultDispatcher.target;
                Logger logger = ((ConsentState) appLifecycle.state).logger;
                ConsentState.checkLogger(logger);
                logger.debug.log("Application going to the background");
                ConsentState consentState = (ConsentState) appLifecycle.state;
                AppState appState = consentState.appState;
                ConsentState.checkAppState(appState);
                appState.backgrounded.set(true);
                Bundle bundle = new Bundle();
                if (!consentState.settings.isSet()) {
                    SessionTracker sessionTracker = appLifecycle.sessionTracker;
                    sessionTracker.timer.cancel();
                    sessionTracker.recordSessionEnd(false, false, backgroundTask.elapsedTime);
                }
                ConsentHolder consentHolder = consentState.consentHolder;
                ConsentState.checkConsentHolder(consentHolder);
                consentHolder.logEvent(bundle, "auto", "_ab", backgroundTask.timestamp);
                return;
            case 6:
                MeasurementService service = (MeasurementService) this.target;
                service.zzaz().checkOnWorkerThread();
                service.queueMonitor = new QueueMonitor(service);
                EventStore eventStore = new EventStore(service);
                eventStore.initialize();
                service.eventStore = eventStore;
                ConfigHolder configHolder = service.getConfigHolder();
                RemoteConfig remoteConfig = service.remoteConfig;
                com.google.android.gms.common.internal.Preconditions.checkNotNull(remoteConfig);
                configHolder.source = remoteConfig;
                ServicePreferences servicePreferences = new ServicePreferences(service);
                servicePreferences.initialize();
                service.preferences = servicePreferences;
                FilterComponent filterComponent = new FilterComponent(service);
                filterComponent.initialize();
                service.filterComponent = filterComponent;
                ParameterComponent parameterComponent = new ParameterComponent(service, 1);
                parameterComponent.initialize();
                service.parameterComponent = parameterComponent;
                SessionComponent sessionComponent = new SessionComponent(service);
                sessionComponent.initialize();
                service.sessionComponent = sessionComponent;
                service.componentHolder = new core.ComponentHolder(service);
                if (service.expectedUploadComponents != service.initializedUploadComponents) {
                    Logger serviceLogger = service.zzay();
                    Integer expectedCount = service.expectedUploadComponents;
                    Integer initializedCount = service.initializedUploadComponents;
                    serviceLogger.error.log(expectedCount, initializedCount, "Not all upload components initialized");
                }
                service.initialized = true;
                service.zzaz().checkOnWorkerThread();
                EventStore store = service.eventStore;
                MeasurementService.checkInitialized(store);
                store.cleanup();
                if (service.preferences.firstRunTime.get() == 0) {
                    service.preferences.firstRunTime.set(((time.WallClock) service.getClock()).getClass() == null ? System.currentTimeMillis() : System.currentTimeMillis());
                }
                service.processPendingUploads();
                return;
            case 7:
                power.WakeLockWrapper wakeLock = (power.WakeLockWrapper) this.target;
                synchronized (wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        Log.e("WakeLock", String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLock.release();
                        if (wakeLock.isHeld()) {
                            wakeLock.count = 1;
                            wakeLock.releaseLock();
                        }
                    }
                }
                return;
            case 8:
                Iterator iterator = ((FirebaseAuth) this.target).d.iterator();
                if (!iterator.hasNext()) {
                    return;
                }
                A0_2.p(iterator.next());
                throw null;
            case 9:
                autoscroll.ListScrollHelper scrollHelper = (autoscroll.ListScrollHelper) this.target;
                if (scrollHelper.animating) {
                    autoscroll.ScrollRamp scroller = scrollHelper.scroller;
                    if (scrollHelper.needsReset) {
                        scrollHelper.needsReset = false;
                        scroller.getClass();
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = startTime;
                        scroller.stopTime = -1L;
                        scroller.deltaTime = startTime;
                        scroller.stopValue = 0.5f;
                    }
                    if (scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration) {
                        if (!scrollHelper.shouldAnimate()) {
                            scrollHelper.animating = false;
                            return;
                        }
                        View targetView = scrollHelper.target;
                        if (scrollHelper.needsCancel) {
                            scrollHelper.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            targetView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        if (scroller.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.getValueAt(now);
                        long elapsed = now - scroller.deltaTime;
                        scroller.deltaTime = now;
                        int deltaY = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.velocityY);
                        scrollHelper.listView.scrollListBy(deltaY);
                        WeakHashMap animatorMap = views.ViewSupport.animatorMap;
                        targetView.postOnAnimation(this);
                        return;
                    }
                    scrollHelper.animating = false;
                    return;
                }
                return;
            case 10:
                sheet.SettlingTracker settlingTracker = (sheet.SettlingTracker) this.target;
                settlingTracker.settlingPosted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) settlingTracker.behavior;
                drag.DragHelper dragHelper = bottomSheetBehavior.viewDragHelper;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settlingTracker.continueSettlingToState(settlingTracker.targetState);
                    return;
                }
                if (bottomSheetBehavior.state == 2) {
                    bottomSheetBehavior.setStateInternal(settlingTracker.targetState);
                    return;
                }
                return;
            case 11:
                ((drag.DragHelper) this.target).setDragState(0);
                return;
            case 12:
                refreshAttachedView();
                return;
            case 13:
                dispatchPendingValue();
                return;
            case 14:
                try {
                    activity.BackPressActivity.callSuperOnBackPressed((activity.BackPressActivity) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                    return;
                }
            case 15:
                ((MessageManager) this.target).call.halfClose();
                return;
            case 16:
                ((ReadyNotifier) this.target).listener.onReady();
                return;
            case 17:
                ((StreamCloseTask) this.target).stream.finish();
                return;
            case 18:
                SubchannelState subchannelState = (SubchannelState) ((ClickHandler) this.target).subchannel;
                app.balancer.ManagedTransport pendingTransport = subchannelState.pendingTransport;
                subchannelState.pendingShutdown = null;
                subchannelState.pendingTransport = null;
                pendingTransport.shutdown(Status.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"));
                return;
            case 19:
                ((ChannelCore) ((util.ValueHolder) this.target).value).restart();
                return;
            case 20:
                ChannelCore idleChannel = ((IdleTask) this.target).channel;
                idleChannel.idleTimer.reset();
                if (idleChannel.active) {
                    idleChannel.balancer.update();
                    return;
                }
                return;
            case 21:
                ProfileEditPresenter presenter = (ProfileEditPresenter) this.target;
                Collection collection = presenter.tracker.channel.pendingCalls;
                if (collection != null) {
                    collection.remove(presenter);
                    CallTracker tracker = presenter.tracker;
                    if (tracker.channel.pendingCalls.isEmpty()) {
                        ChannelCore channel = tracker.channel;
                        channel.inUseAggregator.updateInUse(channel.pendingCallsMarker, false);
                        ChannelCore releasedChannel = tracker.channel;
                        releasedChannel.pendingCalls = null;
                        if (!releasedChannel.shutdown.get()) {
                            return;
                        }
                        tracker.channel.delayedTransport.close(ChannelCore.shutdownStatus);
                        return;
                    }
                    return;
                }
                return;
            case 22:
                SubchannelState subchannel = ((SubchannelHolder) this.target).subchannel;
                Status terminatedStatus = ChannelCore.terminatedStatus;
                subchannel.getClass();
                SubchannelTask subchannelTask = new SubchannelTask(subchannel, terminatedStatus, 0);
                subchannel.executor.execute(subchannelTask);
                return;
            case 23:
                ReconnectTask reconnectTask = (ReconnectTask) this.target;
                reconnectTask.pendingHandle = null;
                if (reconnectTask.backoff.isReady()) {
                    reconnectTask.reconnect();
                    return;
                }
                return;
            case 24:
                ((rpc.BalancerHelper) ((PickFirstWorker) this.target).helper).refreshResolution();
                return;
            case 25:
                StreamController streamController = (StreamController) this.target;
                if (!streamController.closed) {
                    streamController.listener.notifyReady();
                    return;
                }
                return;
            case 26:
                DrainTask drainTask = (DrainTask) this.target;
                StreamController drainController = (StreamController) drainTask.owner.controller;
                Substream substream = drainTask.substream;
                rpc.MetadataKey headerKey = StreamController.headerKey;
                drainController.drain(substream);
                return;
            case 27:
                ((QueueDrainer) this.target).flush();
                return;
            case 28:
                com.bumptech.glide.RequestManager requestManager = (com.bumptech.glide.RequestManager) this.target;
                requestManager.lifecycle.addListener(requestManager);
                return;
            default:
                app.ui.BufferedSocketSink socketSink = (app.ui.BufferedSocketSink) this.target;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    buffers.DataSink sink = socketSink.sink;
                    if (sink != null) {
                        buffers.DataBuffer buffer = socketSink.buffer;
                        long size = buffer.size;
                        if (size > 0) {
                            sink.write(size, buffer);
                        }
                    }
                } catch (IOException e) {
                    ((app.ui.TransportHandler) socketSink.exceptionHandler).onException(e);
                }
                socketSink.buffer.getClass();
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    buffers.DataSink openSink = socketSink.sink;
                    if (openSink != null) {
                        openSink.close();
                    }
                } catch (IOException e) {
                    ((app.ui.TransportHandler) socketSink.exceptionHandler).onException(e);
                }
                try {
                    Socket socket = socketSink.socket;
                    if (socket != null) {
                        socket.close();
                        return;
                    }
                    return;
                } catch (IOException e) {
                    ((app.ui.TransportHandler) socketSink.exceptionHandler).onException(e);
                    return;
                }
            */
        }
    }
}
