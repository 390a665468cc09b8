/*
 * Shows the signed-in user's chats in a RecyclerView with swipe-to-refresh and keeps them current
 * through a Firestore snapshot listener on the five newest chats. onViewCreated sets the shared
 * executor handler, Firebase handles, Glide loader and list layout, then hands the rest of the
 * work to numbered ChatsViewRunnable, ChatsListener and SnapshotListener callbacks. The atomic
 * loading flag is claimed in startListening and released in removeListener, so only one listener
 * registration exists at a time. onPause and onDestroyView cancel the pending retry, remove the
 * listener and clear adapter disposables. Most other methods check isActive or a null binding
 * first.
 */
package app.chat;

import app.chat.handlers.ActivityTracker;

import ui.listeners.AppExecutors;



import app.listeners.ActivityColorAnimatorListener;
import app.listeners.SnapshotListener;

import actions.ActionCallback;

import app.ui.DelegatingCallback;

import com.google.firebase.auth.FirebaseUser;

import executors.ExecutorPool;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.animation.ValueAnimator;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatListFragment extends Fragment implements ComponentCallbacks2, ChatListCallback {
  
  /**
   * Shared Glide options: automatic disk caching, RGB_565 decoding (2 bytes per pixel instead of 4
   * for ARGB_8888), and no fade-in animation.
   */
  public static final RequestOptions imageOptions = new RequestOptions()
    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    .format(DecodeFormat.PREFER_RGB_565)
    .dontAnimate()
  ;
  
  /**
   * Counts retryLoad calls; calls 1 to 3 schedule a delayed retry, and later calls give up.
   */
  public final AtomicInteger retryCount = new AtomicInteger(0);
  /**
   * Kept as one instance so removeCallbacks can cancel it by identity in onPause, onDestroyView
   * and hideRefresh.
   */
  public final ChatsViewRunnable retryRunnable = new ChatsViewRunnable(this, 7) ;
  /**
   * A value of -1 means no position is saved; onResume restores scrolling only when this is zero
   * or more.
   */
  public int savedPosition = -1 ;
  public int savedOffset = 0 ;
  public final AtomicBoolean destroyed = new AtomicBoolean(false) ;
  /**
   * Time of the last error passed on by showError, used for its 350 ms throttle.
   */
  public long lastErrorTime = 0 ;
  
  public ActivityCommentsBinding binding;
  public ChatsAdapter adapter ;
  public FirebaseUser currentUser ;
  public FirebaseFirestore firestore ;
  public RequestManager imageLoader ;
  public PostImageLoader repository ;
  public LinearLayoutManager layoutManager;
  public ListenerRegistration listenerRegistration ;
  public boolean refreshing = false ;
  public boolean hasUser = false ;
  public boolean needsReload = false ;
  public final AtomicBoolean loading = new AtomicBoolean(false) ;
  public ExecutorPool handler;
  public Context context;
  
  public final DelegatingCallback refreshListener = new DelegatingCallback(this, 6) ;
  
  @Override
  public final View onCreateView(LayoutInflater view, ViewGroup container, Bundle state) {
    // If inflation fails, a blank View is returned and binding stays unset, so onViewCreated stops
    // at its binding check.
    try {
      binding = ActivityCommentsBinding.inflate(view, container);
      return (FrameLayout) binding.root ;
    } catch (Exception e) {
      return new View(requireContext());
    }
  }
  
  @Override
  public final void onDestroyView() {
    super.onDestroyView() ;
    // Set first, so that queued runnables checking isActive stop before the fields below are
    // cleared.
    destroyed.set(true);
    ((Handler) this.handler.mainHandler).removeCallbacks(retryRunnable);
    refreshing = false;
    removeListener();
    if (adapter != null) {
      adapter.disposables.clear();
    }
    adapter = null ;
    
    if (binding != null) {
      try {
        if (imageLoader != null) {
          // Cancels pending Glide loads for the list before its adapter and layout manager are
          // detached.
          imageLoader.clear((RecyclerView) binding.chatsList);
        }
        ((RecyclerView) binding.chatsList).setAdapter(null);
        ((RecyclerView) binding.chatsList).setLayoutManager(null);
        binding = null;
      } catch (Exception e) {
        // Failsafe
      }
    }
    
    imageLoader = null;
    layoutManager = null ;
    context = null;
    if (repository != null) {
      repository.clearCache() ;
    }
    
    hasUser = false ;
    needsReload = false ;
  }
  
  @Override
  public final void onPause() {
    super.onPause() ;
    
    if (binding != null && layoutManager != null) {
      // Saves the first visible row and its pixel offset so onResume can return to the same spot,
      // not just the same row.
      savedPosition = layoutManager.findFirstVisibleItemPosition();
      View firstChild = ((RecyclerView) binding.chatsList).getChildAt(0);
      savedOffset = firstChild != null ? firstChild.getTop() : 0;
    }
    
    ((Handler) this.handler.mainHandler).removeCallbacks(retryRunnable);
    refreshing = false;
    removeListener();
    if (adapter != null) {
      adapter.disposables.clear();
    }
    // Runs even when no binding exists, so the foreground flag is always cleared on pause.
    ActivityTracker.instance.setForeground(false);
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    
    if (!isActive()) return ;
    
    ActivityTracker.instance.setForeground(true);
    
    // Skips resume work while a refresh is running; the listener restarts only when needsReload
    // has been set and no load currently holds the flag.
    if (adapter != null && !refreshing) {
      // Only restart listener if not currently loading
      if (!loading.get() && repository != null && needsReload) {
        startListening();
      }
      
      if (savedPosition >= 0) {
        // Waits 200 ms before restoring the saved scroll position.
        handler.postDelayed(new ChatsViewRunnable(this, 8), 200L) ;
      }
    }
  }
  
  @Override
  public final void onTrimMemory(int level) {
    if (repository != null) {
      // Level 10 (TRIM_MEMORY_RUNNING_LOW) and above, for example 20 (TRIM_MEMORY_UI_HIDDEN), pass
      // true; level 5 (TRIM_MEMORY_RUNNING_MODERATE) passes false.
      repository.setCacheActive(level >= TRIM_MEMORY_RUNNING_LOW) ;
    }
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The same fragment can get a new view after onDestroyView, so the flag is reset here. The
    // handler is assigned here, before any method uses it.
    this.destroyed.set(false);
    this.handler = AppExecutors.instance ;
    
    // Registered before the binding check, so the auth observer is attached even when the view is
    // blank.
    ChatLogger.auth.observe(getViewLifecycleOwner(), new ChatsListener(this)) ;
    
    if (binding == null || !isActive()) return;
    
    currentUser = FirebaseAuth.getInstance().getCurrentUser() ;
    firestore = FirebaseFirestore.getInstance();
    hasUser = currentUser != null ;
    
    try {
      // If this fails, imageLoader stays null; loadImage and onDestroyView both check for that.
      imageLoader = Glide.with(this);
    } catch (Exception unused) {
      // Failsafe
    }
    
    ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
    
    requireContext();
    // Orientation 1 is vertical, not reversed.
    layoutManager = new LinearLayoutManager(requireContext(), 1, false) ;
    ((RecyclerView) binding.chatsList).setLayoutManager(layoutManager);
    ((RecyclerView) binding.chatsList).setHasFixedSize(true);
    ((RecyclerView) binding.chatsList).setItemViewCacheSize(40);
    ((RecyclerView) binding.chatsList).setItemAnimator(null);
    
    ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new ChatsListener(this)) ;
    
    this.handler.execute(new ChatsViewRunnable(this, 5), 8);
  }
  
  public final CollectionReference chatsCollection() {
    // Throws until onViewCreated has set the user and Firestore; the path is users/{uid}/chats.
    if (currentUser == null || firestore == null) throw new IllegalStateException("Firebase not initialized");
    return firestore.collection("users").document(currentUser.getUid()).collection("chats");
  }
  
  public final void retryLoad() {
    // Linear backoff: call 1 waits 1000 ms, call 2 waits 2000 ms, call 3 waits 3000 ms; call 4
    // removes the listener and shows an error.
    int count = retryCount.incrementAndGet() ;
    if (count <= 3) {
      handler.postDelayed(new ChatsViewRunnable(this, 4), count * 1000L);
    } else {
      removeListener();
      showError("Network connectivity issues");
    }
  }
  
  public final void hideRefresh() {
    refreshing = false;
    ((Handler) this.handler.mainHandler).removeCallbacks(retryRunnable) ;
    
    if (binding != null) {
      ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
      // Animates between two ARGB values that share the same RGB part, over one second.
      ValueAnimator a = ValueAnimator.ofArgb(0x107BC863, 0x7BC863) ;
      a.addUpdateListener(new ActivityColorAnimatorListener(this, 8));
      a.setDuration(1000L) ;
      a.setInterpolator(new AccelerateDecelerateInterpolator());
      a.start() ;
    }
  }
  
  public final boolean isActive() {
    return isAdded() && !isDetached() && !isRemoving() && !destroyed.get() ;
  }
  
  public final void loadImage(String u, ImageView v) {
    if (imageLoader == null)
      return;
    // Any URL starting with "http" (https included) is loaded with a 2 s timeout; null or other
    // strings get the same drawable resource directly, and that resource is also the placeholder
    // and error image.
    if (u != null && u.startsWith("http")) {
      ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) imageLoader.load(u).apply(imageOptions)
      .placeholder(2131231076)).error(2131231076)).timeout(2000)).into(v);
    } else
      v.setImageResource(2131231076);
  }
  
  public final void removeListener() {
    // Cleared before removal so that a later startListening can claim the flag again; the
    // registration is dropped even if remove throws.
    loading.set(false) ;
    
    if (listenerRegistration != null) {
      try {
        listenerRegistration.remove() ;
      } catch (Exception ignored) {
      }
    }
    listenerRegistration = null;
  }
  
  public final void runIfActive(Runnable runnable) {
    try {
      // A null adapter means the list is not set up, so the runnable is skipped; exceptions it
      // throws are swallowed.
      if (adapter == null) return ;
      if (isActive()) {
        runnable.run();
      }
    } catch (Exception ignored) {
      // Failsafe
    }
  }
  
  public final void scrollToTop() {
    if (binding != null && layoutManager != null) {
      ((RecyclerView) binding.chatsList).post(new ChatsViewRunnable(this, 6));
    }
  }
  
  public final void startListening() {
    if (currentUser == null || firestore == null || repository == null) {
      return;
    }
    
    // Only the caller that flips the flag from false to true registers a listener; concurrent or
    // repeated calls return here.
    if (!loading.compareAndSet(false, true)) {
      return; // Already loading
    }
    
    try {
      listenerRegistration = chatsCollection()
        .orderBy("user_datesent", Query.Direction.DESCENDING)
        .limit(5L)
        .addSnapshotListener(new SnapshotListener(this, 2));
    } catch (Exception e) {
      // chatsCollection or the query can throw; releasing the flag lets a later call try again.
      loading.set(false);
    }
  }
  
  public final void showError(String message) {
    if (destroyed.get() || message == null)
      return ;
    
    long now = System.currentTimeMillis();
    // Example: an error at t=1000 is shown, one at t=1200 is dropped, and one at t=1400 is shown
    // (400 ≥ 350). Dropped calls do not move lastErrorTime.
    if (now - lastErrorTime < 350)
      return;
    lastErrorTime = now;
    
    handler.post(new ActionCallback(18,this, message)) ;
  }
  
  public final void updateEmptyState() {
    if (binding == null || adapter == null)
      return;
    // Shows either the empty view or the list, never both.
    boolean empty = adapter.chats.size() == 0 ;
    ((LinearLayout) binding.emptyView).setVisibility(empty ? View.VISIBLE : View.GONE);
    ((RecyclerView) binding.chatsList).setVisibility(empty ? View.GONE : View.VISIBLE);
  }
  
}
