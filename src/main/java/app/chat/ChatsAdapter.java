/*
 * Keeps an in-memory list of chats for a RecyclerView. The list is sorted newest first and indexed
 * by receiver id so the same receiver cannot appear twice. Rows are filled from the repository's
 * cached view of each chat, and a payload bind updates only the message, badge and time. Binding a
 * row near the end asks the host to page in more through loadMore, which picks a fetch source and
 * delivers results on the main thread to ChatsLoadConsumer. Live document changes come in through
 * applyChanges and are applied one by one with row-level notifications.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.chinadating.Chats.ChatsClass;
import com.chat.chinadating.java.Circle;
import com.google.firebase.firestore.DocumentChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import tasks.PagerTask;
import app.ui.DelegatingCallback;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ChatsAdapter extends RecyclerView.Adapter {
    public final PostImageLoader repository;
    public final ChatListCallback host;
    public DelegatingCallback listener;
    /**
     * Holds the rows newest first. indexByReceiver must hold the same receivers, and insertSorted
     * and replaceAll update both together.
     */
    public final ArrayList chats = new ArrayList<>();
    public final HashMap indexByReceiver = new HashMap<>();
    /**
     * Set by loadMore and cleared by ChatsLoadConsumer; together with the repository's own loading
     * flag it stops overlapping page requests.
     */
    public volatile boolean loading = false;
    public boolean hasMore = true;
    /**
     * Makes the next loadMore use fetchChats(false) and is then cleared; ChatsViewRunnable sets it
     * again before an initial load.
     */
    public boolean firstPage = true;
    /**
     * Only a compareAndSet from false to true in ChatsViewRunnable reads it, so only the first
     * caller starts the initial load.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final CompositeDisposable disposables = new CompositeDisposable();

    public ChatsAdapter(PostImageLoader chatsPager, ChatListCallback chatListCallback) {
        this.repository = chatsPager;
        this.host = chatListCallback;
        // Stable ids come from getItemId, which hashes the receiver id.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.chats.size();
    }

    @Override
    public final long getItemId(int i) {
        // The id is the receiver's hashCode, so a row keeps its id when it moves; a null receiver
        // gives -1.
        String user_receiver = ((ChatsClass) this.chats.get(i)).getUser_receiver();
        if (user_receiver != null) {
            return user_receiver.hashCode();
        }
        return -1L;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int i) {
        bindHolder((ChatViewHolder) viewHolderBase, i);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int i, List list) {
        int i2;
        ChatViewHolder chatViewHolder = (ChatViewHolder) viewHolderBase;
        // A non-empty payload means only the changing fields are rebound, and the avatar and name
        // are kept.
        if (!list.isEmpty()) {
            // If the holder has moved since the bind was scheduled, it is skipped rather than
            // filled with another row's data.
            if (chatViewHolder.getAdapterPosition() == i) {
                ChatsClass chatsClass = (ChatsClass) this.chats.get(i);
                ChatItem cachedChat = this.repository.toCachedChat(chatsClass);
                if (cachedChat != null) {
                    chatViewHolder.binding.messageText.setText(cachedChat.lastMessage);
                    if (cachedChat.unreadCount > 0) {
                        chatViewHolder.binding.unreadBadge.setText(String.valueOf(cachedChat.unreadCount));
                        i2 = 0;
                    } else {
                        i2 = 8;
                    }
                    // 0 is View.VISIBLE and 8 is View.GONE, so the badge shows only when the
                    // unread count is above zero.
                    chatViewHolder.binding.unreadBadge.setVisibility(i2);
                    if (chatsClass.getUser_datesent() != null) {
                        // The Timestamp's seconds are turned into milliseconds, so 1700 seconds
                        // becomes 1700000.
                        chatViewHolder.binding.timeText.setReferenceTime(chatsClass.getUser_datesent().getSeconds() * 1000L);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        bindHolder(chatViewHolder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ChatViewHolder(ChatRowBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolderBase) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) viewHolderBase;
        // Clears the row so a reused holder cannot show the previous chat while its next bind is
        // pending.
        chatViewHolder.receiverId = null;
        ChatRowBinding chatRowBinding = chatViewHolder.binding;
        chatRowBinding.avatar.setImageDrawable(null);
        chatRowBinding.nameText.setText((CharSequence) null);
        chatRowBinding.messageText.setText((CharSequence) null);
        chatRowBinding.unreadBadge.setVisibility(8);
    }

    public final void bindHolder(ChatViewHolder chatViewHolder, int i) {
        int adapterPosition;
        ChatsClass chatsClass;
        ChatItem cachedChat;
        View view;
        String str;
        // The placeholder is set before any early return, so a skipped bind never leaves the last
        // avatar on the row.
        chatViewHolder.binding.avatar.setImageResource(2131231076);
        try {
            adapterPosition = chatViewHolder.getAdapterPosition();
            if (adapterPosition != i) {
                return;
            }
            chatsClass = (ChatsClass) this.chats.get(i);
            cachedChat = this.repository.toCachedChat(chatsClass);
            if (cachedChat == null) {
                return;
            }
            view = chatViewHolder.itemView;
            // Tags the row view with the cached chat id.
            view.setTag(cachedChat.id);
            chatViewHolder.bind(chatsClass, cachedChat);
            str = cachedChat.photoUrl;
            if (str != null) {
                // A remote load starts only for a non-null URL that is not the literal "thumb" and
                // is longer than 5 characters.
                if (!str.equals("thumb")) {
                    if (str.length() > 5) {
                        ChatListCallback chatListCallback = this.host;
                        Circle circleImageView = chatViewHolder.binding.avatar;
                        ((ChatListFragment) chatListCallback).loadImage(str, circleImageView);
                    }
                }
            }
            // Near the end of the list: request the next page
            if (i >= this.chats.size() - 3 && this.hasMore && !this.loading && !this.repository.loading.get()) {
                // With 20 rows this fires when rows 17 to 19 are bound. The request goes through
                // runIfActive as ChatsViewRunnable kind 3, which calls loadMore.
                ChatListFragment chatListFragment = (ChatListFragment) this.host;
                chatListFragment.runIfActive(new ChatsViewRunnable(chatListFragment, 3));
            }
        } catch (Exception e) {
            // Any failure during the bind resets the row the same way onViewRecycled does.
            chatViewHolder.receiverId = null;
            ChatRowBinding chatRowBinding = chatViewHolder.binding;
            chatRowBinding.avatar.setImageDrawable(null);
            chatRowBinding.nameText.setText((CharSequence) null);
            chatRowBinding.messageText.setText((CharSequence) null);
            chatRowBinding.unreadBadge.setVisibility(8);
        }
    }

    /**
     * Inserts one chat at its date position. A null receiver, or one already in indexByReceiver,
     * is ignored, so the first copy wins.
     */
    public final void insertSorted(ChatsClass chatsClass) {
        String user_receiver = chatsClass.getUser_receiver();
        if (user_receiver == null || this.indexByReceiver.containsKey(user_receiver)) {
            return;
        }
        // Binary search for the insert position, newest first
        int size = this.chats.size();
        int i = 0;
        while (i < size) {
            // The unsigned shift keeps the midpoint correct even if the sum overflows an int.
            int i2 = (i + size) >>> 1;
            ChatsClass chatsClass2 = (ChatsClass) this.chats.get(i2);
            Timestamp user_datesent = chatsClass2.getUser_datesent();
            Timestamp user_datesent2 = chatsClass.getUser_datesent();
            int compare;
            if (user_datesent == null) {
                // A row with no date counts as older than any dated row, so undated chats collect
                // at the end.
                compare = user_datesent2 == null ? 0 : 1;
            } else if (user_datesent2 == null) {
                compare = -1;
            } else {
                // compare is positive when the new chat is newer than the middle row, which moves
                // the upper bound left.
                compare = Long.compare(user_datesent2.getSeconds(), user_datesent.getSeconds());
                if (compare == 0) {
                    compare = Integer.compare(user_datesent2.getNanoseconds(), user_datesent.getNanoseconds());
                }
            }
            // For dates 50, 30, 10 and a new 30: the middle is 30 with compare 0, so i becomes 2.
            // The middle is then 10 with compare positive, so size becomes 2. The chat goes in at
            // 2, after the equal entry.
            if (compare > 0) {
                size = i2;
            } else {
                i = i2 + 1;
            }
        }
        this.indexByReceiver.put(user_receiver, chatsClass);
        this.chats.add(i, chatsClass);
        notifyItemInserted(i);
    }

    public final void applyChanges(List list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ChatChange chatChange = (ChatChange) list.get(i);
            ChatsClass tsChats = chatChange.chat;
            String user_receiver = tsChats.getUser_receiver();
            if (user_receiver != null) {
                DocumentChange.Type type = chatChange.changeType;
                DocumentChange.Type type2 = DocumentChange.Type.ADDED;
                // ADDED goes straight to insertSorted. An ADDED change for a receiver already
                // listed is dropped by its duplicate check.
                if (type != type2) {
                    DocumentChange.Type type3 = DocumentChange.Type.MODIFIED;
                    if (type != type3) {
                        DocumentChange.Type type4 = DocumentChange.Type.REMOVED;
                        if (type == type4) {
                            removeChat(user_receiver);
                        }
                        continue;
                    } else {
                        // MODIFIED removes the old row first so the chat is placed again by its
                        // new date.
                        removeChat(user_receiver);
                    }
                }
                insertSorted(tsChats);
            }
        }
    }

    /**
     * Does nothing while a load is running or after a page has reported there is nothing more.
     */
    public final void loadMore() {
        Single c;
        if (!this.loading) {
            if (this.hasMore) {
                // loading is set before the listener is told, so a bind during the callback cannot
                // start a second request.
                this.loading = true;
                DelegatingCallback delegatingCallback = this.listener;
                if (delegatingCallback != null) {
                    delegatingCallback.onLoadResult(true, false, null);
                }
                // The first page uses fetchChats(false), a host refresh uses fetchChats(true), and
                // other pages run a PagerTask on the io scheduler.
                if (this.firstPage) {
                    this.firstPage = false;
                    c = this.repository.fetchChats(false);
                } else if (((ChatListFragment) this.host).refreshing) {
                    c = this.repository.fetchChats(true);
                } else {
                    PostImageLoader chatsPager = this.repository;
                    c = Single.fromCallable(new PagerTask(chatsPager, 1)).subscribeOn(Schedulers.io());
                }
                CompositeDisposable compositeDisposable = this.disposables;
                Scheduler scheduler = AndroidSchedulers.mainThread();
                // Results are observed on the main thread because the consumers change the list
                // and notify the adapter. Kind 0 handles success and kind 1 handles errors.
                Disposable observer = c.observeOn(scheduler).subscribe(new ChatsLoadConsumer(this, 0), new ChatsLoadConsumer(this, 1));
                /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                Objects.requireNonNull(observer, "observer is null");
                try {
                    c.b(new v5.i_2(observer, scheduler));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable th) {
                    throw j1.d_2.g(th, "subscribeActual failed", th);
                }
                */
                compositeDisposable.add(observer);
            }
        }
    }

    /**
     * Drops the index entry and then removes the last list row with that receiver, scanning from
     * the end. At most one row is removed.
     */
    public final void removeChat(String str) {
        this.indexByReceiver.remove(str);
        ArrayList arrayList = this.chats;
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            if (str.equals(((ChatsClass) arrayList.get(size)).getUser_receiver())) {
                arrayList.remove(size);
                notifyItemRemoved(size);
                return;
            }
        }
    }

    /**
     * Rebuilds list and index from a full result. The removal is notified before the insertion so
     * the RecyclerView never sees counts that disagree.
     */
    public final void replaceAll(ArrayList arrayList) {
        ArrayList arrayList2 = this.chats;
        int size = arrayList2.size();
        arrayList2.clear();
        this.indexByReceiver.clear();
        if (size > 0) {
            notifyItemRangeRemoved(0, size);
        }
        ArrayList arrayList3 = new ArrayList(arrayList.size());
        int size2 = arrayList.size();
        for (int i = 0; i < size2; i++) {
            ChatsClass chatsClass = (ChatsClass) arrayList.get(i);
            // Chats with a null receiver are left out, since they could not be indexed or given an
            // id.
            if (chatsClass.getUser_receiver() != null) {
                arrayList3.add(chatsClass);
            }
        }
        arrayList2.addAll(arrayList3);
        int size3 = arrayList3.size();
        for (int i2 = 0; i2 < size3; i2++) {
            ChatsClass chatsClass2 = (ChatsClass) arrayList3.get(i2);
            // If the input repeats a receiver, both rows stay in the list and the index keeps the
            // later one.
            this.indexByReceiver.put(chatsClass2.getUser_receiver(), chatsClass2);
        }
        if (!arrayList2.isEmpty()) {
            notifyItemRangeInserted(0, arrayList2.size());
        }
    }
}
