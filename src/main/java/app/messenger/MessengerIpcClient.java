package app.messenger;

import app.listeners.FactoryHolder;

import app.chat.handlers.AtomicCounter;

/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import app.billing.BillingHelper;
import app.billing.BillingLogger;
import app.billing.BillingResult;
import app.billing.FontRequestCallback;
import app.billing.FontTask;
import app.billing.NamedThreadFactory;

import app.compat.ImageViewCompat;
import app.compat.ViewCompat;

import app.crypto.KeyUtils;

import app.args.ArgumentHolder;

import util.CacheUtils;

import app.io.DataBuffer;
import app.io.DataSink;

import app.res.Styleables;

import app.tint.TintInfo;

import app.util.CountHolder;
import app.util.FontProviderUtils;

import app.widgets.PopupMenuWrapper;

import app.ui.ActivityMainBinding;
import app.ui.ReportedPostsLoader;
import app.ui.StreamRegistry;
import app.ui.StreamSettings;

import popup.ChatsComparator;
import popup.MetricsSnapshot;
*/
import util.CacheUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import com.google.android.gms.internal.cloudmessaging.zze;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzcs;
import com.google.android.gms.internal.play_billing.zzie;
*/
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One class holds several unrelated layouts, chosen by kind, and every method casts the shared
 * fields to the types its own layout stored. Calling a method on an instance built by a different
 * constructor fails with a ClassCastException or reads the wrong state.
 */
public final class MessengerIpcClient {
    /**
     * Fixed at construction. Only poll branches on it: 1 is the single-slot-array queue, any other
     * value takes the compare-and-set path meant for layout 8.
     */
    public final int kind;
    /**
     * Ring-buffer layouts keep the consumer index here. Pool layouts (2 and 3) keep the idle
     * objects here, and layout 4 keeps the first list.
     */
    public Object pool;
    /**
     * Ring-buffer layouts keep the producer index here. Pool layouts keep the count of idle
     * objects, which release bounds by mask.
     */
    public Object counter;
    public Object items;
    /**
     * For ring buffers this is capacity minus one, so index & mask gives the slot. For pools it is
     * the most idle objects kept; for layout 4 it is the caller's int.
     */
    public int mask;

    public static MessengerIpcClient instance;

    /**
     * Builds the kind-1 queue of at least i slots. Both indices start at zero, so the queue starts
     * empty. The slot array has one element when i is 1 or less.
     */
    public MessengerIpcClient(final int i) {
        this.kind = 1;
        this.pool = new AtomicCounter(0L);
        this.counter = new AtomicCounter(0L);
        int capacity;
        // round the capacity up to a power of two so that the mask wraps indices
        for (capacity = 1; capacity < i; capacity <<= 1) {}
        this.items = new Object[capacity];
        // With i = 100 the capacity is 128 and the mask is 127, so producer index 130 lands in
        // slot 2.
        this.mask = capacity - 1;
    }

    /**
     * Only a first argument of 8 builds a queue. Any other value leaves pool, counter and items
     * null and mask 0, and b is never read.
     */
    public MessengerIpcClient(final int i, final byte b) {
        this.kind = i;
        switch (i) {
            case 8: {
                this.pool = new AtomicLong(0L);
                this.counter = new AtomicLong(0L);
                int capacity;
                // The bound is the constant 64, which is already a power of two, so this always
                // yields 64 slots and a mask of 63.
                for (capacity = 1; capacity < 64; capacity <<= 1) {}
                this.items = new AtomicReference[capacity];
                // Every slot gets its AtomicReference up front, so poll can call get and getAndSet
                // on any index without a null check on the slot itself.
                for (int j = 0; j < capacity; j++) {
                    ((AtomicReference[]) this.items)[j] = new AtomicReference<>();
                }
                this.mask = capacity - 1;
                return;
            }
            default:
                return;
        }
    }

    /* LIBRARY CODE (billing's internal result listener (kind 5), cloud-messaging's MessengerIpcClient (kind 0), merged here by R8): out of the build, see README
    public MessengerIpcClient(final BillingLogger logger, final FontRequestCallback m, final FontTask fontTask) {
        this.kind = 5;
        this.mask = 0x7;
        this.pool = m;
        this.counter = fontTask;
        this.items = Objects.requireNonNull(logger);
    }

    public MessengerIpcClient(final Context context, final ScheduledExecutorService items) {
        this.kind = 0;
        this.items = new DonatorsRepository(this);
        this.mask = 1;
        this.counter = items;
        this.pool = context.getApplicationContext();
    }
    */

    public MessengerIpcClient(final FactoryHolder items) {
        // A pool that keeps at most 8 idle objects.
        this.kind = 3;
        this.pool = new ConcurrentLinkedQueue();
        this.counter = new AtomicInteger(0);
        this.mask = 8;
        this.items = items;
    }

    public MessengerIpcClient(final int i, final FactoryHolder items) {
        // Same pool as the factory-only constructor, but the caller sets the idle limit. A limit
        // of 0 or less means release never keeps anything.
        this.kind = 2;
        this.pool = new ConcurrentLinkedQueue();
        this.counter = new AtomicInteger(0);
        this.mask = i;
        this.items = items;
    }

    /* LIBRARY CODE (appcompat AppCompatImageHelper (kind 9), grpc-okhttp OutboundFlowController (kind 7), merged here by R8): out of the build, see README
    public MessengerIpcClient(final ImageView pool) {
        this.kind = 9;
        this.mask = 0;
        this.pool = pool;
    }

    public MessengerIpcClient(final ReportedPostsLoader reportedPostsLoader, final StreamSettings counter) {
        this.kind = 7;
        FontProviderUtils.checkNotNull(reportedPostsLoader, "transport");
        this.pool = reportedPostsLoader;
        this.counter = counter;
        this.mask = 65535;
        this.items = new ActivityMainBinding(this, 0, 65535, null);
    }
    */

    public MessengerIpcClient(final int i, final String s, final ArrayList list, final ArrayList list2) {
        // Plain holder: the int goes to mask, the string to items, and the two lists to pool and
        // counter as given.
        this.kind = 4;
        this.mask = i;
        this.items = s;
        this.pool = list;
        this.counter = list2;
    }

    /* LIBRARY CODE (cloud-messaging's MessengerIpcClient singleton, merged here by R8): out of the build, see README
    public static synchronized MessengerIpcClient getInstance(final Context context) {
        if (instance == null) {
            zze.zza();
            instance = new MessengerIpcClient(context,
                    Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1,
                    new NamedThreadFactory("MessengerIpcClient"))));
        }
        return instance;
    }
    */

    public Object acquire() {
        final ConcurrentLinkedQueue<Object> concurrentLinkedQueue = ((ConcurrentLinkedQueue<Object>) this.pool);
        final Object ob = concurrentLinkedQueue.poll();
        if (ob != null) {
            // The idle count drops only when an object was actually removed, which keeps it in
            // step with the queue size that release checks against mask.
            final AtomicInteger atomicInteger = ((AtomicInteger) this.counter);
            atomicInteger.decrementAndGet();
        }
        Object result = ob;
        if (ob == null) {
            result = ((FactoryHolder) this.items).createCollection();
        }
        return result;
    }

    /* LIBRARY CODE (appcompat AppCompatImageHelper (kind 9), merged here by R8): out of the build, see README
    public void applyImageTint() {
        final ImageView imageView = ((ImageView) this.pool);
        final Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            MetricsSnapshot.fixDrawable(drawable);
        }
        if (drawable != null) {
            final int sdk_INT = Build.VERSION.SDK_INT;
            if (sdk_INT <= 0x15 && sdk_INT == 21) {
                if (((TintInfo) this.items) == null) {
                    this.items = new TintInfo();
                }
                final TintInfo tintInfo = (TintInfo) this.items;
                tintInfo.background = null;
                tintInfo.show = false;
                tintInfo.count = null;
                tintInfo.showCount = false;
                final ColorStateList imageTintList = ImageViewCompat.getImageTintList(imageView);
                if (imageTintList != null) {
                    tintInfo.show = true;
                    tintInfo.background = imageTintList;
                }
                final PorterDuff.Mode imageTintMode = ImageViewCompat.getImageTintMode(imageView);
                if (imageTintMode != null) {
                    tintInfo.showCount = true;
                    tintInfo.count = imageTintMode;
                }
                if (tintInfo.show || tintInfo.showCount) {
                    ChatsComparator.applyTint(drawable, tintInfo, imageView.getDrawableState());
                    return;
                }
            }
            final TintInfo tintInfo2 = ((TintInfo) this.counter);
            if (tintInfo2 != null) {
                ChatsComparator.applyTint(drawable, tintInfo2, imageView.getDrawableState());
            }
        }
    }
    */

    public void clear2() {
        final AtomicInteger atomicInteger = ((AtomicInteger) this.counter);
        // Setting the count to the limit first makes concurrent release calls see a full pool and
        // return. Without this, objects they add could land in the queue after clear and be
        // counted by nobody once the count returns to 0.
        atomicInteger.set(this.mask);
        final ConcurrentLinkedQueue<Object> concurrentLinkedQueue = ((ConcurrentLinkedQueue<Object>) this.pool);
        concurrentLinkedQueue.clear();
        atomicInteger.set(0);
    }

    /* LIBRARY CODE (grpc-okhttp OutboundFlowController, appcompat AppCompatImageHelper, merged here by R8): out of the build, see README
    public void sendData(boolean b, final ActivityMainBinding activityMainBinding, final DataBuffer dataBuffer, final boolean b2) {
        FontProviderUtils.checkNotNull(dataBuffer, "source");
        final int min = Math.min(activityMainBinding.windowSize, ((ActivityMainBinding) activityMainBinding.connection.items).windowSize);
        final DataBuffer buffer = activityMainBinding.buffer;
        final int n = (buffer.size > 0L) ? 1 : 0;
        final int n2 = (int)dataBuffer.size;
        if (n == 0 && min >= n2) {
            activityMainBinding.writeData(n2, dataBuffer, b);
        }
        else {
            if (n == 0 && min > 0) {
                activityMainBinding.writeData(min, dataBuffer, false);
            }
            buffer.write((int)dataBuffer.size, dataBuffer);
            if (b | activityMainBinding.hasPendingEnd) {
                b = true;
            }
            else {
                b = false;
            }
            activityMainBinding.hasPendingEnd = b;
        }
        if (b2) {
            try {
                ((DataSink)this.counter).flush();
                return;
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public boolean setInitialWindowSize(final int i) {
        if (i >= 0) {
            final int mask = i - this.mask;
            this.mask = i;
            final ActivityMainBinding[] streams = ((StreamRegistry)this.pool).getStreams();
            final int length = streams.length;
            int j = 0;
            while (j < length) {
                final ActivityMainBinding activityMainBinding = streams[j];
                activityMainBinding.addWindow(mask);
                ++j;
            }
            return mask > 0;
        }
        throw new IllegalArgumentException(CacheUtils.appendIndex(i, "Invalid initial window size: "));
    }

    public void applyAttributes(final AttributeSet set, final int n) {
        final ImageView imageView = ((ImageView) this.pool);
        final int[] imageViewAttrs = Styleables.imageViewAttrs;
        final PopupMenuWrapper obtain = PopupMenuWrapper.obtain(imageView.getContext(), set, imageViewAttrs, n, 0);
        final Context context = imageView.getContext();
        final TypedArray typedArray = (TypedArray) obtain.wrapped;
        ViewCompat.saveAttributes(imageView, context, imageViewAttrs, set, typedArray, n);
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                final int resourceId = typedArray.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable = com.bumptech.glide.d_2.n(imageView.getContext(), resourceId);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                MetricsSnapshot.fixDrawable(drawable);
            }
            if (typedArray.hasValue(2)) {
                final ColorStateList colorStateList = obtain.getColorStateList(2);
                final int sdk_INT = Build.VERSION.SDK_INT;
                ImageViewCompat.setImageTintList(imageView, colorStateList);
                if (sdk_INT == 21) {
                    final Drawable drawable3 = imageView.getDrawable();
                    if (drawable3 != null && ImageViewCompat.getImageTintList(imageView) != null) {
                        if (drawable3.isStateful()) {
                            drawable3.setState(imageView.getDrawableState());
                        }
                        imageView.setImageDrawable(drawable3);
                    }
                }
            }
            if (typedArray.hasValue(3)) {
                final PorterDuff.Mode tintMode = MetricsSnapshot.parseTintMode(typedArray.getInt(3, -1), (PorterDuff.Mode)null);
                final int sdk_INT2 = Build.VERSION.SDK_INT;
                ImageViewCompat.setImageTintMode(imageView, tintMode);
                if (sdk_INT2 == 21) {
                    final Drawable drawable4 = imageView.getDrawable();
                    if (drawable4 != null && ImageViewCompat.getImageTintList(imageView) != null) {
                        if (drawable4.isStateful()) {
                            drawable4.setState(imageView.getDrawableState());
                        }
                        imageView.setImageDrawable(drawable4);
                    }
                }
            }
        }
        finally {
            obtain.recycle();
        }
    }
    */

    public boolean offer(final Object keyUtils) {
        final AtomicCounter atomicCounter = ((AtomicCounter) this.counter);
        final long value = atomicCounter.get();
        final AtomicCounter atomicCounter2 = ((AtomicCounter) this.pool);
        final Object[] elements = ((Object[]) this.items);
        // Indices only grow, so producer minus consumer is the number of queued items. With 128
        // slots, producer 200 and consumer 72, the queue is full and the element is refused.
        if (value - atomicCounter2.get() >= elements.length) {
            return false;
        }
        final long n = mask;
        final int i = (int)(value & (long)n);
        // The element is written before the producer index moves. The consumer only reads slots
        // below that index, so it never sees the slot before the store.
        elements[i] = keyUtils;
        // lazySet is enough because only this thread writes the producer index. It keeps the
        // element store ordered before the index update.
        atomicCounter.lazySet(value + 1L);
        return true;
    }

    /**
     * Returns null both when the queue is empty and when a queued element was itself null. Callers
     * cannot tell these apart.
     */
    public Object poll() {
        switch (this.kind) {
            // Single-consumer path, paired with offer. The slot is read and cleared before the
            // consumer index moves, so the producer cannot refill it while it is still being read.
            case 1: {
                final AtomicCounter atomicCounter = ((AtomicCounter) this.pool);
                final long value = atomicCounter.get();
                final AtomicCounter atomicCounter2 = ((AtomicCounter) this.counter);
                Object o = null;
                if (value < atomicCounter2.get()) {
                    final int i = (int)(value & (long)mask);
                    final Object[] elements = ((Object[]) this.items);
                    o = elements[i];
                    // Clearing the slot drops the queue's reference so the element can be
                    // collected after it is handed out.
                    elements[i] = null;
                    atomicCounter.lazySet(value + 1L);
                }
                return o;
            }
            default: {
                // Multi-consumer path: several threads may poll, and the compare-and-set on the
                // consumer index decides which one owns a slot.
                while (true) {
                    final AtomicLong atomicLong = ((AtomicLong) this.pool);
                    final long value2 = atomicLong.get();
                    if (value2 >= ((AtomicLong) this.counter).get()) {
                        return null;
                    }
                    final int n = (int)(value2 & (long)this.mask);
                    final AtomicReference[] array = ((AtomicReference[])this.items);
                    // The index says an item is due but its slot is still empty, so the producer
                    // has not stored it yet. This returns null instead of waiting.
                    if (array[n].get() == null) {
                        return null;
                    }
                    // Losing the race means another consumer took this index. The loop rereads
                    // both indices and tries the next one.
                    if (atomicLong.compareAndSet(value2, 1L + value2)) {
                        // getAndSet empties the slot for its next use in the same step as reading
                        // it.
                        return array[(int)(value2 & (long)this.mask)].getAndSet(null);
                    }
                }
            }
        }
    }

    /**
     * Returns an object to the pool. Null is ignored, and once mask objects are idle the object is
     * dropped rather than kept.
     */
    public void release(final Object o) {
        if (o == null) {
            return;
        }
        AtomicInteger atomicInteger;
        int j;
        // The count is raised before the object is queued, and only if it stays under the limit.
        // This way concurrent releases can never push the pool past mask, even though the queue
        // itself is unbounded.
        do {
            atomicInteger = ((AtomicInteger)this.counter);
            j = atomicInteger.get();
            if (j >= this.mask) {
                return;
            }
        } while (!atomicInteger.compareAndSet(j, j + 1));
        // HashMap, ArrayList and HashSet are emptied so that acquire hands them out empty. Any
        // other type goes back into the pool with its contents unchanged.
        if (o instanceof HashMap) {
            ((HashMap)o).clear();
        }
        else if (o instanceof ArrayList) {
            ((ArrayList)o).clear();
        }
        else if (o instanceof HashSet) {
            ((HashSet)o).clear();
        }
        ((ConcurrentLinkedQueue<Object>)this.pool).offer(o);
    }

    /* LIBRARY CODE (appcompat AppCompatImageHelper, grpc-okhttp OutboundFlowController, cloud-messaging requests, billing listener, merged here by R8): out of the build, see README
    public void setImageResource(final int n) {
        final ImageView imageView = ((ImageView) this.pool);
        Drawable n2;
        if (n != 0) {
            n2 = com.bumptech.glide.d_2.n(imageView.getContext(), n);
            if (n2 != null) {
                MetricsSnapshot.fixDrawable(n2);
            }
        }
        else {
            n2 = null;
        }
        imageView.setImageDrawable(n2);
        this.applyImageTint();
    }

    public void updateWindow(ActivityMainBinding streams, final int i) {
        if (streams == null) {
            ((ActivityMainBinding)this.items).addWindow(i);
            this.distributeWindow();
        }
        else {
            streams.addWindow(i);
            final CountHolder countHolder = new CountHolder();
            streams.drain(Math.min(streams.windowSize, ((ActivityMainBinding) streams.connection.items).windowSize), countHolder);
            if (countHolder.count > 0) {
                try {
                    ((DataSink)this.counter).flush();
                }
                catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    public void distributeWindow() {
        final StreamRegistry registry = ((StreamRegistry)this.pool);
        final ActivityMainBinding[] streams = registry.getStreams();
        Collections.shuffle(Arrays.asList(streams));
        int remaining = ((ActivityMainBinding)this.items).windowSize;
        int next;
        // hand out the connection window in even shares until it is used up or no stream can take more
        for (int length = streams.length; length > 0 && remaining > 0; length = next) {
            final int available = (int)Math.ceil((float)remaining / length);
            next = 0;
            for (int i = 0; i < length && remaining > 0; i++) {
                final ActivityMainBinding stream = streams[i];
                final int windowSize = stream.windowSize;
                final DataBuffer buffer = stream.buffer;
                final int demand = Math.min(remaining, Math.min(Math.max(0, Math.min(windowSize, (int)buffer.size)) - stream.pendingBytes, available));
                if (demand > 0) {
                    stream.pendingBytes += demand;
                    remaining -= demand;
                }
                // keep streams that can still take more for the next round
                if (Math.max(0, Math.min(stream.windowSize, (int)buffer.size)) - stream.pendingBytes > 0) {
                    streams[next] = stream;
                    next++;
                }
            }
        }
        final CountHolder countHolder = new CountHolder();
        for (final ActivityMainBinding stream : registry.getStreams()) {
            stream.drain(stream.pendingBytes, countHolder);
            stream.pendingBytes = 0;
        }
        if (countHolder.count > 0) {
            try {
                ((DataSink)this.counter).flush();
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public synchronized Task enqueue(final ActivityRegistry activityRegistry) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Queueing ".concat(activityRegistry.toString()));
        }
        if (!((DonatorsRepository)this.items).tryAdd(activityRegistry)) {
            (this.items = new DonatorsRepository(this)).tryAdd(activityRegistry);
        }
        return activityRegistry.completionSource.getTask();
    }

    @Override
    public void zza(final Throwable t) {
        zzie reason;
        String s;
        if (t instanceof TimeoutException) {
            final BillingLogger billingLogger = ((BillingLogger)this.items);
            reason = zzie.BILLING_OVERRIDE_SERVICE_CALL_TIMEOUT;
            billingLogger.logEvent(28, BillingHelper.EVENT_TYPE, reason);
            s = "Asynchronous call to Billing Override Service timed out.";
        }
        else {
            final BillingLogger billingLogger2 = ((BillingLogger)this.items);
            reason = zzie.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION;
            billingLogger2.logEvent(28, BillingHelper.EVENT_TYPE, reason);
            s = "An error occurred while retrieving billing override.";
        }
        zzc.zzo("BillingClientTesting", s, t);
        ((Runnable)this.counter).run();
    }

    @Override
    public void zzb(final Object o) {
        final Integer n = (Integer)o;
        if (n > 0) {
            final int intValue = n;
            final BillingLogger billingLogger = ((BillingLogger)this.items);
            final BillingResult create = BillingHelper.create(intValue, "Billing override value was set by a license tester.");
            billingLogger.logEvent(this.mask, create, zzie.LICENSE_TESTER_BILLING_OVERRIDE);
            ((ArgumentHolder)this.pool).accept(create);
        }
        else {
            ((Runnable)this.counter).run();
        }
    }
    */
}
