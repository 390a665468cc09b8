/*
 * Runs one of many small jobs chosen by taskType, casting target and payload to whatever types
 * that case expects, so a type paired with the wrong objects throws ClassCastException. The cases
 * cover sizing and preloading for the message list, applying a snapshot batch to the adapter,
 * sending a photo message, refreshing one item, showing toasts, binding post counts and profile
 * fields, starting an activity and deleting a storage file. Case 1 shares the adapter's
 * pendingReset flag with every other run of that case, so only one snapshot batch is applied at a
 * time.
 */
package app.chat.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.Message.MessageClass;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Nopes.NopesRepository;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.UserPostsActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.posts.LikeState;
import app.posts.PostViewHolder;
import app.profile.tasks.ProfileRepository;
import app.ui.DelegatingCallback;

/**
 * Runnable that performs one of several UI and data tasks, selected by type.
 */
public final class DispatchTask implements Runnable {
    /**
     * Object the chosen case acts on; its runtime type depends on taskType, as does that of
     * payload.
     */
    public final Object target;

    public final int taskType;

    public final Object payload;

    public DispatchTask(int type, Object target, Object payload) {
        this.taskType = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object value = this.payload;
        Object obj = this.target;


        switch (taskType) {
            case 0:
                MessageAdapter self = (MessageAdapter) obj;
                self.getClass();

                RecyclerView rv = (RecyclerView) value;

                // 100 px is the assumed row height when no child has been laid out yet.
                int first = 100;
                if (rv.getChildCount() > 0 && rv.getChildAt(0) != null) {
                    first = rv.getChildAt(0).getHeight();
                }

                int last = rv.getHeight();
                // Rows that fit on screen: a 1200 px list with a 150 px first row gives 8; a zero
                // height or row height falls back to 5.
                int per = (last > 0 && first > 0) ? last / first : 5;
                // The lower bound keeps at least 5 items preloaded even with tall rows.
                self.preloadCount = Math.max(5, per);
                return;
            case 1:
                MessageAdapter chat = (MessageAdapter) obj;
                // A snapshot that arrives after the adapter stopped loading is dropped.
                if (!chat.loading.get()) return;

                QuerySnapshot snap = (QuerySnapshot) value;
                if (snap == null) return;
                if (snap.isEmpty()) return;

                AtomicBoolean cas = chat.pendingReset;
                // If another batch is being applied, this snapshot is discarded rather than
                // queued; the finally block clears the flag again, including on the early return
                // when nothing usable was found.
                if (!cas.compareAndSet(false, true)) return;

                try {
                    List<DocumentSnapshot> docs = snap.getDocuments();
                    int docCount = docs.size();
                    ArrayList<MessageClass> fresh = new ArrayList<>(docCount);
                    for (int i = 0; i < docCount; i++) {

                        try {
                            MessageClass msg = ((DocumentSnapshot) docs.get(i)).toObject(MessageClass.class);
                            // Documents that fail to deserialize or lack a sender, receiver or
                            // timestamp are skipped silently.
                            if (msg != null && MessageKeys.buildKey(msg) != null) {
                                fresh.add(msg);
                            }
                        } catch (Exception ignore) {

                        }

                    }
                    if (fresh.isEmpty()) return;


                    if (!docs.isEmpty()) {

                        // newestSnapshot is set only by the first batch, while oldestSnapshot
                        // moves to the last document of every batch.
                        if (chat.newestSnapshot == null) {
                            chat.newestSnapshot = docs.get(0);
                        }

                        chat.oldestSnapshot = docs.get(docCount - 1);

                    }
                    if (!fresh.isEmpty()) {

                        MessageAdapter dummyC = chat;
                        // Type 1 writes the messages into the cache on the single executor; type
                        // 0, posted to the handler, inserts them into the list if the adapter is
                        // still loading.
                        MessageUpdateTask runnable = new MessageUpdateTask(dummyC, fresh, 1);
                        MessageAdapter.singleExecutor.execute(runnable);
                        chat.handler
                                .post(new MessageUpdateTask(dummyC, fresh, 0));

                    }

                } catch (Exception ignore) {

                } finally {
                    cas.set(false);
                }
                return;
            case 2:

                ChatsLoadTask loadTask = (ChatsLoadTask) obj;
                MessageAdapter c = loadTask.chat;

                if (!c.loading.get()) {
                    return;
                } else {
                    RecyclerView list = (RecyclerView) value;
                    // Positions are not read while the RecyclerView is computing layout.
                    if (list.isComputingLayout()) {
                        return;
                    } else {
                        try {
                            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                            if (!(layoutManager instanceof LinearLayoutManager)) {
                                return;
                            }
                            LinearLayoutManager lm =
                                    (LinearLayoutManager) layoutManager;
                            int startIdx = lm.findFirstVisibleItemPosition();
                            int lastVisible = lm.findLastVisibleItemPosition();
                            if (startIdx < 0 || lastVisible < 0) {
                                return;
                            } else if (startIdx >= c.getItemCount() || lastVisible >= c.getItemCount()) {
                                return;
                            } else {
                                ThumbnailPreloader tp = c.preloader;

                                List items =
                                        c.differ.getCurrentList();

                                int idx = loadTask.direction;
                                // A positive direction anchors at the last visible item, otherwise
                                // at the first one.
                                int anchorIdx = (idx > 0) ? lastVisible : startIdx;

                                // Radius is the number of visible rows capped at 10: positions 3
                                // to 8 give 6.
                                int radius = Math.min(10, lastVisible - startIdx + 1);
                                tp.preload(items, anchorIdx, idx, radius,
                                        c.loading, c.glideManager);
                                MessageAdapter.prefetchRange(c, startIdx, lastVisible);
                                return;
                            }
                        } catch (Exception e) {

                            return;
                        }
                    }
                }

            case 3:
                // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer bound to
                // an adapter position.
                int index = ((RecyclerView.ViewHolder) obj).getAdapterPosition();
                RecyclerView.Adapter adapter = ((RecyclerView) value).getAdapter();

                if (index == -1) {
                    return;
                } else if (adapter == null) {
                    return;
                } else {
                    Object refreshPayload = ThumbnailPreloader.REFRESH_PAYLOAD;

                    // Passing REFRESH_PAYLOAD requests a partial rebind of that one item instead
                    // of a full rebind.
                    adapter.notifyItemChanged(index, refreshPayload);
                    return;
                }


            case 4:
                String uriString = ((Uri) value).toString();
                DelegatingCallback callback = (DelegatingCallback) obj;

                MessageResultCallback result = (MessageResultCallback) callback.target;

                MessageActivity messageActivity = result.activity;

                BlockChecker repo = messageActivity.chatRepository;

                // Without a repository nothing is sent; the progress dialog is still dismissed.
                if (repo == null) {
                    messageActivity.dismissProgressDialog();
                    return;
                }

                String myId = messageActivity.currentUserId;

                String chatId = messageActivity.otherUserId;

                String name = messageActivity.profileName;

                String thumb = messageActivity.profileThumb;

                String stateA = messageActivity.pendingStateA;

                String stateB = messageActivity.pendingStateB;

                MessageActivityTask runnable = new MessageActivityTask(messageActivity, 1);

                // The message text is "Photo" and the uploaded file's URI string is the image;
                // MessageActivityTask type 1 runs on success and UploadFailureTask type 0 on
                // failure.
                repo.sendMessage(myId, chatId, "Photo", uriString, name, thumb, stateA, stateB,
                        runnable, new UploadFailureTask(callback, 0));

                // The dialog is dismissed and the toast shown as soon as sendMessage returns.
                messageActivity.dismissProgressDialog();
                messageActivity.showToastResource(2131886748);

                return;
            case 5:
                // getString yields null when the document has no user_status field, and that null
                // is passed on.
                String key = ((DocumentSnapshot) value).getString("user_status");

                ((ProfileLoader) obj).onSuccess(key);
                return;
            case 6:
                // The optional runnable runs first; the storage delete is then started without
                // waiting on its result, and a URL that getReferenceFromUrl rejects is ignored.
                Runnable r = (Runnable) obj;
                if (r != null) {
                    r.run();
                }

                String path = (String) value;
                if (path != null) {

                    try {
                        FirebaseStorage.getInstance().getReferenceFromUrl(path).delete();
                        return;
                    } catch (Exception ignore) {

                        return;
                    }
                }
                return;
            case 7:
                int nopesState = NopesActivity.highlightColor;
                NopesActivity nopesActivity = (NopesActivity) obj;
                nopesActivity.getClass();
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(nopesActivity, (String) value, 0).show();
                return;
            case 8:

                NopesRepository repo2 = (NopesRepository) obj;

                Set ids = (Set) value;
                // The set of ids is handed to the repository's registration consumer.
                repo2.registration.accept(ids);

                return;
            case 9:
                int commentsState = CommentsActivity.HIGHLIGHT_START;

                CommentsActivity activity = (CommentsActivity) obj;
                activity.getClass();

                Toast.makeText(activity, (String) value, 0).show();

                return;
            case 10:
                PostViewHolder vh = (PostViewHolder) obj;
                vh.getClass();

                LikeState counts = (LikeState) value;
                int firstCount = counts.likeCount;
                int secondCount = counts.total;
                // bindCounts takes likeCount, the liked flag and total, in that order.
                vh.bindCounts(firstCount, counts.liked, secondCount);
                return;
            case 11:
                PostViewHolder vh2 = (PostViewHolder) obj;
                // The payload runs only while the holder is still bound, so a recycled holder gets
                // no update meant for its earlier item.
                if (vh2.isBound()) ((Runnable) value).run();
                return;
            case 12:
                int postsState = UserPostsActivity.highlightColor;

                UserPostsActivity v6UserPostsActivity = (UserPostsActivity) obj;
                v6UserPostsActivity.getClass();
                Toast.makeText(v6UserPostsActivity, (String) value, 0).show();
                return;

            case 13:
                int profileState = ProfileEditActivity.defaultMode;

                ProfileEditActivity activity2 = (ProfileEditActivity) obj;

                Map data = (Map) value;
                // The Map carries the profile field values to bind.
                activity2.bindFields(data);

                return;
            case 14:
                ProfileRepository repo3 = (ProfileRepository) obj;

                Intent intent = (Intent) value;

                Context ctx = (Context) repo3.appContext;
                // Because appContext is not necessarily an Activity, the intent needs
                // FLAG_ACTIVITY_NEW_TASK for this start to succeed.
                ctx.startActivity(intent);

                return;
            // Any unlisted type passes the payload as a Map to the target OnSuccessListener.
            default:
                ((OnSuccessListener) obj).onSuccess((Map) value);
        }
    }
}
