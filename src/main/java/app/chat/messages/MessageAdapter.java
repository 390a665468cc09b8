/*
 * Shows chat messages from a Firestore query in a RecyclerView, pages in more of them at either
 * end, and binds each row with images loaded through Glide. startListening resets the paging state
 * and queues a ChatTask on the single-thread executor, and loadMore queues a PageLoadTask that
 * starts from the snapshot at the chosen edge. insertMessages merges a page into items, indexByKey
 * and the per-position id array, then submits a copy to the AsyncListDiffer, whose commit callback
 * is a ScrollAdjuster. The loading flag gates binding, prefetching, paging and scroll fixes.
 * stopListening and detaching clear it, release the listener and the RecyclerView reference, and
 * detaching also flushes and closes the MessageCache files.
 */
package app.chat.messages;

import app.chat.handlers.NamedThreadFactory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Message.MessageClass;
import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.viewbinding.ViewBindings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.Timestamp;

public final class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter instance shares this pool; its size is the processor count clamped
     * to 2..4, so 1 core gives 2 threads and 8 cores give 4.
     */
    public static final ExecutorService loadExecutor =
            Executors.newFixedThreadPool(
                    Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4)),
                    new NamedThreadFactory(3)
            );
    /**
     * Runs queued tasks one at a time in submission order, so page loads, ChatTask runs and range
     * prefetches never overlap each other.
     */
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    public final Query query;
    public final String userId;
    public final MessageCache cache;
    public final RequestManager glideManager;
    /**
     * Holds one id per list position, the hash of the item's key or -1 when it has no key;
     * getItemId reads it, and it can be longer than the list because it grows with slack.
     */
    public long[] timestamps = new long[0];
    public final AtomicInteger pendingLoads = new AtomicInteger(0);
    public final AtomicBoolean newerLoading = new AtomicBoolean(false);
    public final AtomicBoolean olderLoading = new AtomicBoolean(false);
    public DocumentSnapshot newestSnapshot;
    public DocumentSnapshot oldestSnapshot;
    public boolean hasNewer = true;
    public boolean hasOlder = true;
    /**
     * Starts empty and is replaced on attach; the same reference object is handed to the preloader
     * so both see the attached view.
     */
    public WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Master switch set by startListening and cleared by stopListening, resetRecycler and detach;
     * while false, rows are not bound and prefetch, paging and scroll fixes do nothing.
     */
    public final AtomicBoolean loading = new AtomicBoolean();


    public final AsyncListDiffer differ;
    public final AtomicInteger requestCounter = new AtomicInteger(0);
    public final AtomicBoolean pendingReset = new AtomicBoolean(false);
    public int preloadCount;
    public long lastScrollTime = 0L;
    // Number of items prepended since indexByKey positions were recorded.
    public int offset;
    public final ThumbnailPreloader preloader;
    public ChatTask pendingRunnable;
    public final StringBuilder dateBuilder = new StringBuilder(24);
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Working copy that insertMessages mutates; the differ only ever gets fresh copies of it,
     * because AsyncListDiffer expects a submitted list not to change afterwards.
     */
    public final ArrayList items = new ArrayList<>();
    /**
     * Maps a message key to its position minus offset at the time it was recorded, so adding the
     * current offset gives the position now.
     */
    public final java.util.HashMap indexByKey = new java.util.HashMap<>(51);
    /**
     * Scratch set that removes duplicate keys within one batch; it is emptied at the end of each
     * insertMessages call.
     */
    public final java.util.HashSet keys = new java.util.HashSet<>(51);
    public ImageClickListener pendingCallback;
    public ListenerRegistration listenerRegistration;
    public final ArrayList tempList = new ArrayList<>(32);

    public MessageAdapter(Query baseQuery, Context context, String cacheId) {
        this.query = baseQuery;
        com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Falls back to an empty id when no user is signed in; the cache id below then falls back
        // to this value.
        this.userId = currentUser != null ? currentUser.getUid() : "";
        this.cache = new MessageCache(context, cacheId != null ? cacheId : userId);

        // Treated as high-end only on API 28 or later and when the system does not report a
        // low-RAM device.
        boolean highEndDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                !((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();


        // Images load at their original size with no transformation; high-end devices decode to
        // 32-bit ARGB, others to the smaller RGB_565 format.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(highEndDevice ?
                        DecodeFormat.PREFER_ARGB_8888 :
                        DecodeFormat.PREFER_RGB_565)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontTransform();

        this.glideManager = Glide.with(context);
        glideManager.setDefaultRequestOptions(options);
        this.differ = new AsyncListDiffer(this, new MessageDiffCallback(0));

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Memory class in megabytes, assumed to be 128 when the service is unavailable.
        int memClass = am != null ? am.getMemoryClass() : 128;

        // memClass / 32 clamped to 3..6: 128 MB gives 4 and 256 MB gives 8, which is capped to 6.
        int scale = Math.max(3, Math.min(6, memClass / 32));
        setHasStableIds(true);
        // Same ratio with only a lower bound, so 512 MB gives 16 items to prefetch on first
        // layout.
        this.preloadCount = Math.max(3, memClass / 32);
        this.preloader = new ThumbnailPreloader(
                glideManager,
                handler,
                requestCounter,
                scale,
                recyclerRef
        );
    }

    // Prefetches around the visible range, at most once every 500 ms.
    public static void prefetchRange(MessageAdapter adapter, int first, int last) {
        // Nothing is prefetched unless listening is active.
        if (!adapter.loading.get()) return;

        final long currentTime = SystemClock.uptimeMillis();
        if (currentTime - adapter.lastScrollTime < 500) return;
        adapter.lastScrollTime = currentTime;

        final List list = adapter.differ.getCurrentList();
        if (list.isEmpty()) return;

        // Widens the visible range by 10 rows each side within the list: visible 3..12 in a
        // 15-item list becomes 0..14.
        final int startPrefetch = Math.max(0, first - 10);
        final int endPrefetch = Math.min(list.size() - 1, last + 10);

        // The snapshot of the current list is passed along, so the task works on the items that
        // were visible when it was queued.
        singleExecutor.execute(new ui.listeners.RangeLoadTask(adapter, startPrefetch, endPrefetch, list));
    }

    @Override
    public final int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public final long getItemId(int position) {
        // Positions outside the id array yield -1; with stable ids on, every other id is the key
        // hash stored by insertMessages.
        if (position < 0 || position >= timestamps.length) return -1L;
        try {
            return timestamps[position];
        } catch (Exception e) {
            return -1L;
        }
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerRef = new WeakReference<>(recyclerView);
        ThumbnailPreloader preloader = this.preloader;
        preloader.recyclerRef = this.recyclerRef;
        // A click listener set before attachment is parked in pendingCallback and only handed to
        // the preloader here.
        ImageClickListener callback = pendingCallback;
        if (callback != null) {
            preloader.clickListener = callback;
            pendingCallback = null;
        }

        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).setInitialPrefetchItemCount(this.preloadCount);

                // A fresh pool per attachment holding up to 60 views of type 0, the only view type
                // this adapter creates.
                RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
                pool.setMaxRecycledViews(0, 60);
                recyclerView.setRecycledViewPool(pool);
            }

            ActivityManager am = (ActivityManager) recyclerView.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // 100 cached views for up to 128 MB, 150 for up to 192 MB and 200 above that, or 100
            // when the service is missing.
            int cacheSize = am != null ? am.getMemoryClass() <= 128 ? 100 : am.getMemoryClass() <= 192 ? 150 : 200 : 100;
            recyclerView.setItemViewCacheSize(cacheSize);
            // Removing the animator stops change animations when the differ dispatches updates.
            recyclerView.setItemAnimator(null);

            recyclerView.post(new DispatchTask(0, this, recyclerView));
            // Existing scroll listeners are dropped first so that only one ChatsLoadTask reacts to
            // scrolling.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new ChatsLoadTask(this));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // While not listening the holder keeps whatever it showed last and is only marked
        // recyclable.
        if (!loading.get()) {
            holder.setIsRecyclable(true);
            return;
        }

        try {
            List current = differ.getCurrentList();

            if (position < 0 || position >= current.size()) {
                holder.setIsRecyclable(true);
                return;
            }
            MessageClass message = (MessageClass) current.get(position);
            if (message == null) {
                holder.setIsRecyclable(true);
                return;
            }
            // formatDate reuses one builder and one Calendar, so it has to be called from a single
            // thread, here the main thread.
            final String formattedDate = formatDate(message.getChatDateSent());
            ((MessageViewHolder) holder).bind(message, userId, this.preloader, formattedDate);
        } catch (Exception ignored) {
            holder.setIsRecyclable(true);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = util.CacheUtils.inflate(parent, R.layout.message_item, parent, false);
        // missingId always holds the id being checked, so when a lookup fails the exception names
        // the first missing child view.
        int missingId = 2131296819;
        if ((LinearLayout) ViewBindings.findChildViewById(view, 2131296819) != null) {
            missingId = 2131296820;
            LinearLayout primaryLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131296820);
            if (primaryLayout != null) {
                missingId = 2131296821;
                TextView primaryText = (TextView) ViewBindings.findChildViewById(view, 2131296821);
                if (primaryText != null) {
                    missingId = 2131296822;
                    ImageView primaryImage = (ImageView) ViewBindings.findChildViewById(view, 2131296822);
                    if (primaryImage != null) {
                        missingId = 2131296823;
                        TextView primaryLabel = (TextView) ViewBindings.findChildViewById(view, 2131296823);
                        if (primaryLabel != null) {
                            missingId = 2131297135;
                            if ((LinearLayout) ViewBindings.findChildViewById(view, 2131297135) != null) {
                                missingId = 2131297136;
                                LinearLayout secondaryLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131297136);
                                if (secondaryLayout != null) {
                                    missingId = 2131297137;
                                    TextView secondaryText = (TextView) ViewBindings.findChildViewById(view, 2131297137);
                                    if (secondaryText != null) {
                                        missingId = 2131297138;
                                        ImageView secondaryImage = (ImageView) ViewBindings.findChildViewById(view, 2131297138);
                                        if (secondaryImage != null) {
                                            missingId = 2131297139;
                                            ImageView secondaryIcon = (ImageView) ViewBindings.findChildViewById(view, 2131297139);
                                            if (secondaryIcon != null) {
                                                missingId = 2131297140;
                                                TextView secondaryLabel = (TextView) ViewBindings.findChildViewById(view, 2131297140);
                                                if (secondaryLabel != null) {
                                                    ActivityAdminMessageBinding binding = new ActivityAdminMessageBinding();
                                                    binding.root = (FrameLayout) view;
                                                    binding.receivedLayout = primaryLayout;
                                                    binding.receivedText = primaryText;
                                                    binding.receivedImage = primaryImage;
                                                    binding.receivedTime = primaryLabel;
                                                    binding.sentLayout = secondaryLayout;
                                                    binding.messageText = secondaryText;
                                                    binding.sentImage = secondaryImage;
                                                    binding.seenIcon = secondaryIcon;
                                                    binding.sentTime = secondaryLabel;
                                                    final MessageViewHolder holder = new MessageViewHolder(binding);
                                                    holder.setIsRecyclable(true);
                                                    return holder;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the required child views is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Teardown order: stop scroll events and the listening flag first, so no callback refills
        // the list while views, data and preloader state are cleared.
        recyclerView.clearOnScrollListeners();
        recyclerView.removeCallbacks(null);
        recyclerView.stopScroll();
        loading.set(false);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.removeAllViews();
        }
        // Runs while recyclerRef still points at this view, and clears the reference at the end.
        resetRecycler();
        clearData();
        ThumbnailPreloader preload = this.preloader;
        if (preload != null) {
            preload.queuedItems.clear();
            preload.preloadedItems.clear();
            preload.activeLoads.set(0);
        }
        MessageCache objCache = this.cache;
        // getAndSet makes the cache shutdown run at most once, even if the adapter is detached
        // again later.
        if (!objCache.cleanupScheduled.getAndSet(true)) {
            try {
                objCache.cleanupHandler.removeCallbacksAndMessages(null);
                objCache.cleanupThread.quitSafely();
                if (objCache.msgBuf != null) {
                    // The mapped buffer is forced to storage before the index is saved and the
                    // channel and file are closed.
                    objCache.msgBuf.force();
                }
                objCache.saveIndex();
                if (objCache.msgChannel != null) {
                    objCache.msgChannel.close();
                }
                if (objCache.msgRAF != null) {
                    objCache.msgRAF.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the holder's remembered values makes the next bind redo all work instead of
        // treating the row as already showing that content.
        MessageViewHolder bindHolder = (MessageViewHolder) holder;
        bindHolder.bound = false;
        bindHolder.lastImageUrl = null;
        bindHolder.lastText = null;
        bindHolder.lastSubtext = null;
        bindHolder.displayedText = null;
        bindHolder.lastImageAspect = -1f;
        ActivityAdminMessageBinding binding = bindHolder.binding;
        // Tags and click listeners are removed so that a reused view keeps nothing from the
        // message it showed before.
        binding.sentImage.setTag(null);
        binding.receivedImage.setTag(null);
        binding.sentImage.setOnClickListener(null);
        binding.receivedImage.setOnClickListener(null);

    }

    /**
     * Stops listening and drops all pending main-thread callbacks, then empties the attached view
     * and forgets it.
     */
    public final void resetRecycler() {
        loading.set(false);
        handler.removeCallbacksAndMessages(null);

        RecyclerView recycler = recyclerRef.get();
        if (recycler != null) {
            try {
                recycler.stopScroll();
                recycler.clearOnScrollListeners();
                recycler.removeCallbacks(null);

                // The pool and the layout's child views are cleared only when no layout pass is
                // running.
                if (!recycler.isComputingLayout()) {
                    try {
                        recycler.getRecycledViewPool().clear();
                    } catch (Exception ignored) {
                    }
                    RecyclerView.LayoutManager manager = recycler.getLayoutManager();
                    if (manager != null) {
                        manager.removeAllViews();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // After this, ScrollAdjuster and scrollToLast find no view and return until the adapter is
        // attached again.
        recyclerRef.clear();
        requestCounter.set(0);
    }

    /**
     * Builds the row time label, using the device's default time zone and only whole seconds of
     * the timestamp.
     */
    public final String formatDate(@Nullable Timestamp timestamp) {
        if (timestamp == null) return "";
        StringBuilder sb = dateBuilder;
        sb.setLength(0);
        Calendar calendar = this.calendar;
        // Example: day 5 is written as 05, month index 2 as 3, and the year as its last two
        // digits.
        calendar.setTimeInMillis(timestamp.getSeconds() * 1000L);

        int day = calendar.get(Calendar.DATE);
        if (day < 10) sb.append('0');
        sb.append(day).append('-');

        int month = calendar.get(Calendar.MONTH) + 1;
        sb.append(month).append('-');

        int year = calendar.get(Calendar.YEAR) % 100;
        sb.append(year).append(' ');

        // 12-hour clock: hour 0 becomes 12, single-digit hours get a leading space, and 9 minutes
        // are written as 09.
        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) hour = 12;
        if (hour < 10) sb.append(' ');
        sb.append(hour).append(':');

        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) sb.append('0');
        sb.append(minute).append(' ');

        int ampm = calendar.get(Calendar.AM_PM);
        sb.append(ampm == Calendar.AM ? "am" : "pm");

        return sb.toString();
    }

    public final void loadMore(boolean isBackward) {
        // true selects the newer side (newerLoading, hasNewer, newestSnapshot), false the older
        // side.
        AtomicBoolean loadingFlag = isBackward ? this.newerLoading : this.olderLoading;
        boolean exists = isBackward ? this.hasNewer : this.hasOlder;
        // The flag is claimed before anything else, so a second call for the same side does
        // nothing while it is set; the task receives the flag along with the edge snapshot.
        if (loadingFlag.compareAndSet(false, true)) {
            if (exists && loading.get()) {
                DocumentSnapshot snapshot = isBackward ? this.newestSnapshot : this.oldestSnapshot;
                List itemList = differ.getCurrentList();

                PageLoadTask loadTask = new PageLoadTask(
                        this,
                        snapshot,
                        itemList,
                        isBackward,
                        loadingFlag,
                        0
                );
                singleExecutor.execute(loadTask);
            }
        }
    }

    // Merges a page of messages: known keys are replaced in place, new ones are prepended
    // (isBackward) or appended, then the list is submitted to the differ.
    public final void insertMessages(ArrayList addedMessages, boolean isBackward) {
        // Reads and writes items, indexByKey, timestamps and offset without locking, so every call
        // has to come from the same thread.
        java.util.HashSet processedKeys = keys;
        java.util.HashMap keyToIndex = indexByKey;
        ArrayList viewItems = items;

        boolean hasChanges = false;
        final int inputSize = addedMessages.size();

        ArrayList newItems = null;
        for (int idx = 0; idx < inputSize; idx++) {
            MessageClass message = (MessageClass) addedMessages.get(idx);
            String key = MessageKeys.buildKey(message);
            if (key == null) continue;

            Integer existingIdx = (Integer) keyToIndex.get(key);
            if (existingIdx != null) {
                // Recorded index plus offset is the current position: an item stored at 0 becomes
                // 3 after 3 items were prepended.
                viewItems.set(existingIdx + offset, message);
                hasChanges = true;
                continue;
            }
            // Keys already in indexByKey have been handled above; this catches duplicates within
            // the same batch.
            if (processedKeys.add(key)) {
                if (newItems == null) newItems = new ArrayList<>(inputSize);
                newItems.add(message);
            }
        }
        // Emptied here so that the set only ever deduplicates within one call.
        processedKeys.clear();
        if (newItems != null) {
            if (isBackward) {
                // Only prepended batches are sorted by the key comparator; appended ones keep the
                // order they came in.
                Collections.sort(newItems, MessageKeys.comparator);
                viewItems.addAll(0, newItems);
                int insertCount = newItems.size();
                // offset grows by every prepend, so entries stored earlier still resolve to their
                // shifted positions.
                offset += insertCount;
                int totalLength = viewItems.size();
                int emptySpace = totalLength - insertCount;
                if (timestamps.length < totalLength) {
                    // Grows the array to 1.5 times the new size, for example 20 items give 30
                    // slots.
                    long[] newArray = new long[totalLength + (totalLength >> 1)];
                    // Existing ids are shifted right by the batch size, making room for the new
                    // items at positions 0 to insertCount - 1.
                    System.arraycopy(timestamps, 0, newArray, insertCount, emptySpace);
                    timestamps = newArray;
                } else {
                    System.arraycopy(timestamps, 0, timestamps, insertCount, emptySpace);
                }

                for (int i = 0; i < insertCount; i++) {
                    String key = MessageKeys.buildKey((MessageClass) viewItems.get(i));
                    if (key != null) {
                        // Stored as position minus offset, so with offset 3 the new item at 0 is
                        // recorded as -3 and still resolves to 0.
                        keyToIndex.put(key, Integer.valueOf(i - offset));
                        timestamps[i] = MessageKeys.hashString(key);
                    } else {
                        timestamps[i] = -1L;
                    }
                }
            } else {
                viewItems.addAll(newItems);
                int startPos = viewItems.size() - newItems.size();
                int totalLength = viewItems.size();
                if (timestamps.length < totalLength) {
                    long[] newArray = new long[totalLength + (totalLength >> 1)];
                    // Appends need no shift; the ids of the new tail are written by the loop
                    // below.
                    System.arraycopy(timestamps, 0, newArray, 0, startPos);
                    timestamps = newArray;
                }
                for (int i = startPos; i < totalLength; i++) {
                    String key = MessageKeys.buildKey((MessageClass) viewItems.get(i));
                    if (key != null) {
                        keyToIndex.put(key, Integer.valueOf(i - offset));
                        timestamps[i] = MessageKeys.hashString(key);
                    } else {
                        timestamps[i] = -1L;
                    }
                }
            }
            hasChanges = true;
        }

        if (!hasChanges) return;
        int actualBatch = (newItems != null) ? newItems.size() : 0;
        int scrollPos = -1;
        int offsetFromTop = 0;
        // For a prepend, the first visible row and its top edge are recorded before the update so
        // ScrollAdjuster can keep that row on screen.
        if (isBackward && actualBatch > 0) {
            RecyclerView recycler = recyclerRef.get();
            if (recycler != null) {
                RecyclerView.LayoutManager manager = recycler.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    scrollPos = linearLayoutManager.findFirstVisibleItemPosition();
                    if (scrollPos >= 0) {
                        View firstVisibleView = linearLayoutManager.findViewByPosition(scrollPos);
                        offsetFromTop = firstVisibleView != null ? firstVisibleView.getTop() : 0;
                    }
                }
            }
        }
        // The differ gets a copy, so later changes to items do not alter a list it is still
        // diffing.
        ArrayList newViewItems = new ArrayList<>(viewItems);
        ScrollAdjuster adjuster = new ScrollAdjuster(this, isBackward, actualBatch, scrollPos, offsetFromTop);

        // ScrollAdjuster runs only after the differ has applied the new list.
        differ.submitList(newViewItems, adjuster);
    }

    public final void trimCache(int sizeHint) {
        // Hints below 10 leave the cache untouched; otherwise the mapped buffer is flushed and
        // dropped while the cache is locked.
        if (sizeHint < 10) return;
        MessageCache cache = this.cache;
        synchronized (cache) {
            if (cache.msgBuf != null) {
                try {
                    cache.msgBuf.force();
                } catch (Exception ignored) {
                }
                cache.msgBuf = null;
            }
        }
    }

    /**
     * Resets paging flags, edge snapshots and the index structures; the differ's list and the
     * has-newer/has-older flags are left as they are.
     */
    public final void clearData() {
        newerLoading.set(false);
        olderLoading.set(false);
        newestSnapshot = null;
        oldestSnapshot = null;
        items.clear();
        indexByKey.clear();
        timestamps = new long[0];
        offset = 0;
    }

    // Scrolls to the last item only when the user is already near the bottom.
    public final void scrollToLast() {
        // Skipped while detached or during a layout pass.
        RecyclerView recycler = recyclerRef.get();
        if (recycler == null || recycler.isComputingLayout()) return;

        try {
            int size = getItemCount();
            if (size <= 0) return;
            RecyclerView.LayoutManager manager = recycler.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // With 50 items, a last visible row of 46 leaves the view where it is, while 47 or
                // more, or -1 when nothing is laid out, scrolls to row 49.
                if (lastVisible < size - 3 && lastVisible != -1) return;
                linearLayoutManager.scrollToPositionWithOffset(size - 1, 0);
            }
        } catch (Exception ignored) {
        }
    }

    public final void startListening() {
        AtomicBoolean flag = this.loading;
        // getAndSet makes a second call a no-op until stopListening clears the flag.
        if (flag.getAndSet(true)) return;

        try {
            pendingLoads.set(0);
            hasNewer = true;
            hasOlder = true;
            clearData();
            singleExecutor.execute(new ChatTask(this, 0));
        } catch (Exception e) {
            flag.set(false);
            // If queuing the task fails, the flag is restored so that a later call can try again
            // before the exception is rethrown.
            throw e;
        }
    }

    public final void stopListening() {
        // The pending runnable and the Firestore listener are released even when listening was
        // already off.
        boolean wasLoading = loading.getAndSet(false);

        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        try {
            if (listenerRegistration != null) {
                listenerRegistration.remove();
                listenerRegistration = null;
            }
        } catch (Exception ignored) {
        }
        // Data and views are only torn down if listening was actually active.
        if (!wasLoading) return;
        clearData();
        resetRecycler();
        ArrayList emptyList = new ArrayList<>();
        // An empty list makes the differ remove every row; no commit callback is needed.
        differ.submitList(emptyList, null);
    }
}
