/*
 * Runs one step of the ChatController card screen's setup and loading, picked by the action code.
 * Actions 1 and 5 share the controller's loadState counter: 1 claims a load by moving it from 0 or
 * 2 to 1 before calling loadMoreUsers, and 5 moves it from 2 back to 0, so only one of two racing
 * claims from the same value can win. Other actions build the card layout and buttons, fetch the
 * current user's profile, or hand off to the controller's own methods.
 */
package app.matches.tasks;

import app.anim.AnimationConfigBuilder;
import app.anim.AnimationDefaults;
import app.chat.handlers.FailureHandler2;
import app.listeners.FirestoreSuccessListener;
import anim.InterpolatedAnimation;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.chat.chinadating.java.Ripple;
import com.chat.chinadating.java.cards.CardsLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.concurrent.atomic.AtomicInteger;

public final class UsersRunnable implements Runnable {
    public final ChatController owner;
    public final int action;

    public UsersRunnable(ChatController usersFragment, int i) {
        this.action = i;
        this.owner = usersFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0 -> {
                String[] names = ChatController.collectionNames;
                ChatController fragment = this.owner;
                // Nothing is built once the fragment's view is gone; break leaves only this case.
                if (!fragment.isViewAlive()) {
                    break;
                }
                CardsLayout usersFragment = new CardsLayout(fragment);
                fragment.cardsLayout = usersFragment;
                usersFragment.rotationDegrees = 30.0f;
                // Rotation is spread over the visible cards: with 30 degrees and visibleCount 3
                // each step is 10 degrees; a count of 0 leaves rotationStep as it was, avoiding a
                // division by zero.
                int max = usersFragment.visibleCount;
                if (max > 0) {
                    usersFragment.rotationStep = 30.0f / max;
                }
                // Directions 1, 2 and 3 feed swipeRightAction, swipeLeftAction and swipeUpAction,
                // each lasting 500 ms.
                AnimationConfigBuilder rightConfig = new AnimationConfigBuilder();
                rightConfig.direction = 1;
                rightConfig.duration = 500;
                fragment.swipeRightAction = rightConfig.build();
                AnimationConfigBuilder leftConfig = new AnimationConfigBuilder();
                leftConfig.direction = 2;
                leftConfig.duration = 500;
                fragment.swipeLeftAction = leftConfig.build();
                AnimationConfigBuilder upConfig = new AnimationConfigBuilder();
                upConfig.direction = 3;
                upConfig.duration = 500;
                fragment.swipeUpAction = upConfig.build();
                Object defaultInterpolator = AnimationDefaults.DECELERATE;
                DecelerateInterpolator interpolator = AnimationDefaults.DECELERATE;
                // Rewind uses code 4, 200 ms, and the shared decelerate interpolator.
                fragment.rewindAction = new InterpolatedAnimation(4, 200, interpolator);
                // Without a binding, the configured objects are still stored on the fragment but
                // attached to no view.
                if (fragment.binding != null) {
                    fragment.binding.cards.setLayoutManager(fragment.cardsLayout);
                    // Each button gets a ClickHandler with its own code, 0 to 4, which picks the
                    // button's action.
                    fragment.binding.dislikeButton.setOnClickListener(new ClickHandler(fragment, 0));
                    fragment.binding.rewindButton.setOnClickListener(new ClickHandler(fragment, 1));
                    fragment.binding.likeButton.setOnClickListener(new ClickHandler(fragment, 2));
                    fragment.binding.starButton.setOnClickListener(new ClickHandler(fragment, 3));
                    fragment.binding.refreshButton.setOnClickListener(new ClickHandler(fragment, 4));
                    Ripple ripple = fragment.binding.ripple;
                    // The ripple is started only if it isn't already running, so a running one
                    // keeps its start time.
                    if (!ripple.animating) {
                        ripple.startTime = SystemClock.uptimeMillis();
                        ripple.animating = true;
                        ripple.postInvalidateOnAnimation();
                    }
                }
            }
            case 1 -> {
                AtomicInteger loadState = this.owner.loadState;
                int i2 = loadState.get();
                ChatController fragemnt2 = this.owner;

                // A load is claimed only when the view is alive and loadState is 0 or 2 and still
                // equals the value read; a value of 1, set when a load is claimed, blocks a second
                // claim. When the claim fails and no users are shown, the views are refreshed
                // instead.
                if (!fragemnt2.isViewAlive() || ((i2 != 0 && i2 != 2) || !loadState.compareAndSet(i2, 1))) {
                    if (fragemnt2.users.isEmpty()) {
                        fragemnt2.refreshViews();
                    }
                } else {
                    fragemnt2.loadMoreUsers();
                }
            }
            case 2 -> {
                String[] names2 = ChatController.collectionNames;
                ChatController usersFragment2 = this.owner;
                if (usersFragment2.isLoadAllowed()) {
                    // Cached profile first; the server task is the fallback
                    FirebaseFirestore firestore = usersFragment2.firestore;
                    String[] collections = ChatController.collectionNames;
                    // Both get calls are made here, so the server read is issued at once and not
                    // after a cache miss; the listeners receive it along with the
                    // SnapshotConsumer.
                    Task<DocumentSnapshot> cacheTask = firestore.collection(collections[0]).document(usersFragment2.currentUserId).get(Source.CACHE);
                    Task<DocumentSnapshot> serverTask = usersFragment2.firestore.collection(collections[0]).document(usersFragment2.currentUserId).get();
                    SnapshotConsumer consumer = new SnapshotConsumer(usersFragment2, 0);
                    cacheTask.addOnSuccessListener(new FirestoreSuccessListener(usersFragment2, consumer, serverTask, "Failed to load profile"))
                             .addOnFailureListener(new FailureHandler2(1, "Failed to load profile", usersFragment2, serverTask, consumer));
                }
            }
            case 3 -> {
                ChatController.scheduleInitialLoad(this.owner);
            }
            case 4 -> {
                String[] names3 = ChatController.collectionNames;
                this.owner.finishPendingRequest();
            }
            case 5 -> {
                // Moves the state from 2 to 0 only if nothing has changed it; a claimed load at 1
                // is left alone.
                this.owner.loadState.compareAndSet(2, 0);
            }
            case 6 -> {
                String[] names4 = ChatController.collectionNames;
                Context context = this.owner.getContext();
                // A detached fragment has no context, and then no ChatsLoadTask is posted to the
                // shared main handler.
                if (context != null) {
                    ChatController.mainHandler.post(new ChatsLoadTask(context, 0));
                }
            }
            default -> {
                String[] names5 = ChatController.collectionNames;
                // Any other code calls loadMoreUsers directly, without the loadState claim made by
                // action 1.
                this.owner.loadMoreUsers();
            }
        }
    }
}
