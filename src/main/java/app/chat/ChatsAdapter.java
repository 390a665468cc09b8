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

import databinding.ChatRowBinding;
import tasks.PagerTask;
import app.ui.DelegatingCallback;
import w0.G_2;
import w0.e0_2;

public final class ChatsAdapter extends G_2 {
    public final ChatsPager repository;
    public final ChatListCallback host;
    public DelegatingCallback listener;
    public final ArrayList chats = new ArrayList<>();
    public final HashMap indexByReceiver = new HashMap<>();
    public volatile boolean loading = false;
    public boolean hasMore = true;
    public boolean firstPage = true;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final n5.a_2 disposables = new n5.a_2(0);

    public ChatsAdapter(ChatsPager chatsPager, ChatListCallback chatListCallback) {
        this.repository = chatsPager;
        this.host = chatListCallback;
        n();
    }

    @Override
    public final int a() {
        return this.chats.size();
    }

    @Override
    public final long b(int i) {
        String user_receiver = ((ChatsClass) this.chats.get(i)).getUser_receiver();
        if (user_receiver != null) {
            return user_receiver.hashCode();
        }
        return -1L;
    }

    @Override
    public final void g(e0_2 viewHolderBase, int i) {
        bindHolder((ChatViewHolder) viewHolderBase, i);
    }

    @Override
    public final void h(e0_2 viewHolderBase, int i, List list) {
        int i2;
        ChatViewHolder chatViewHolder = (ChatViewHolder) viewHolderBase;
        if (!list.isEmpty()) {
            if (chatViewHolder.b() == i) {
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
                    chatViewHolder.binding.unreadBadge.setVisibility(i2);
                    if (chatsClass.getUser_datesent() != null) {
                        chatViewHolder.binding.timeText.setReferenceTime(chatsClass.getUser_datesent().a * 1000L);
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
    public final e0_2 i(ViewGroup viewGroup) {
        return new ChatViewHolder(ChatRowBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup));
    }

    @Override
    public final void m(e0_2 viewHolderBase) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) viewHolderBase;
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
        chatViewHolder.binding.avatar.setImageResource(2131231076);
        try {
            adapterPosition = chatViewHolder.b();
            if (adapterPosition != i) {
                return;
            }
            chatsClass = (ChatsClass) this.chats.get(i);
            cachedChat = this.repository.toCachedChat(chatsClass);
            if (cachedChat == null) {
                return;
            }
            view = chatViewHolder.a;
            view.setTag(cachedChat.id);
            chatViewHolder.bind(chatsClass, cachedChat);
            str = cachedChat.photoUrl;
            if (str != null) {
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
                ChatListFragment chatListFragment = (ChatListFragment) this.host;
                chatListFragment.runIfActive(new ChatsViewRunnable(chatListFragment, 3));
            }
        } catch (Exception e) {
            chatViewHolder.receiverId = null;
            ChatRowBinding chatRowBinding = chatViewHolder.binding;
            chatRowBinding.avatar.setImageDrawable(null);
            chatRowBinding.nameText.setText((CharSequence) null);
            chatRowBinding.messageText.setText((CharSequence) null);
            chatRowBinding.unreadBadge.setVisibility(8);
        }
    }

    public final void insertSorted(ChatsClass chatsClass) {
        String user_receiver = chatsClass.getUser_receiver();
        if (user_receiver == null || this.indexByReceiver.containsKey(user_receiver)) {
            return;
        }
        // Binary search for the insert position, newest first
        int size = this.chats.size();
        int i = 0;
        while (i < size) {
            int i2 = (i + size) >>> 1;
            ChatsClass chatsClass2 = (ChatsClass) this.chats.get(i2);
            K3.r_2 user_datesent = chatsClass2.getUser_datesent();
            K3.r_2 user_datesent2 = chatsClass.getUser_datesent();
            int compare;
            if (user_datesent == null) {
                compare = user_datesent2 == null ? 0 : 1;
            } else if (user_datesent2 == null) {
                compare = -1;
            } else {
                compare = Long.compare(user_datesent2.a, user_datesent.a);
                if (compare == 0) {
                    compare = Integer.compare(user_datesent2.b, user_datesent.b);
                }
            }
            if (compare > 0) {
                size = i2;
            } else {
                i = i2 + 1;
            }
        }
        this.indexByReceiver.put(user_receiver, chatsClass);
        this.chats.add(i, chatsClass);
        a.d(i, 1);
    }

    public final void applyChanges(List list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ChatChange chatChange = (ChatChange) list.get(i);
            ChatsClass tsChats = chatChange.chat;
            String user_receiver = tsChats.getUser_receiver();
            if (user_receiver != null) {
                DocumentChange.Type type = chatChange.type;
                DocumentChange.Type type2 = DocumentChange.Type.ADDED;
                if (type != type2) {
                    DocumentChange.Type type3 = DocumentChange.Type.MODIFIED;
                    if (type != type3) {
                        DocumentChange.Type type4 = DocumentChange.Type.REMOVED;
                        if (type == type4) {
                            removeChat(user_receiver);
                        }
                        continue;
                    } else {
                        removeChat(user_receiver);
                    }
                }
                insertSorted(tsChats);
            }
        }
    }

    public final void loadMore() {
        m5.h c;
        if (!this.loading) {
            if (this.hasMore) {
                this.loading = true;
                DelegatingCallback delegatingCallback = this.listener;
                if (delegatingCallback != null) {
                    delegatingCallback.onLoadResult(true, false, null);
                }
                if (this.firstPage) {
                    this.firstPage = false;
                    c = this.repository.fetchChats(false);
                } else if (((ChatListFragment) this.host).refreshing) {
                    c = this.repository.fetchChats(true);
                } else {
                    ChatsPager chatsPager = this.repository;
                    c = new v5.b_2(new PagerTask(chatsPager, 1), 1).d(A5.e_2.a);
                }
                n5.a_2 compositeDisposable = this.disposables;
                m5.g_2 scheduler = l5.c_2.a();
                s5.b_2 observer = new s5.b_2(1, new ChatsLoadConsumer(this, 0), new ChatsLoadConsumer(this, 1));
                Objects.requireNonNull(observer, "observer is null");
                try {
                    c.b(new v5.i_2(observer, scheduler));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable th) {
                    throw util.CacheUtils.wrapFailure(th, "subscribeActual failed", th);
                }
                compositeDisposable.a(observer);
            }
        }
    }

    public final void removeChat(String str) {
        this.indexByReceiver.remove(str);
        ArrayList arrayList = this.chats;
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            if (str.equals(((ChatsClass) arrayList.get(size)).getUser_receiver())) {
                arrayList.remove(size);
                e(size);
                return;
            }
        }
    }

    public final void replaceAll(ArrayList arrayList) {
        ArrayList arrayList2 = this.chats;
        int size = arrayList2.size();
        arrayList2.clear();
        this.indexByReceiver.clear();
        if (size > 0) {
            d(0, size);
        }
        ArrayList arrayList3 = new ArrayList(arrayList.size());
        int size2 = arrayList.size();
        for (int i = 0; i < size2; i++) {
            ChatsClass chatsClass = (ChatsClass) arrayList.get(i);
            if (chatsClass.getUser_receiver() != null) {
                arrayList3.add(chatsClass);
            }
        }
        arrayList2.addAll(arrayList3);
        int size3 = arrayList3.size();
        for (int i2 = 0; i2 < size3; i2++) {
            ChatsClass chatsClass2 = (ChatsClass) arrayList3.get(i2);
            this.indexByReceiver.put(chatsClass2.getUser_receiver(), chatsClass2);
        }
        if (!arrayList2.isEmpty()) {
            c(0, arrayList2.size());
        }
    }
}
