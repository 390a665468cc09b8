package app.users;

import com.chat.chinadating.Users.UsersClass;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.holder.TypedHolder;
import app.listeners.UserListAdapter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import paging.QueryLoader;

/** The users grid's paging state: the users shown, the page cursor, the newest update seen and the load flags. */
public final class UserListLoader {
    public final QueryLoader registry;
    public final ImageCache imageCache;
    public final CompositeDisposable subscriptions;
    public final TypedHolder owner;
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean loadingMore = new AtomicBoolean(false);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean hasMore = new AtomicBoolean(true);
    public final ArrayList users = new ArrayList();
    public DocumentSnapshot lastDocument;
    public long lastUpdate = -1L;

    public UserListLoader(QueryLoader registry, ImageCache imageCache, CompositeDisposable subscriptions, TypedHolder owner) {
        this.registry = registry;
        this.imageCache = imageCache;
        this.subscriptions = subscriptions;
        this.owner = owner;
    }

    /** The page's users, less the signed-in user and the ones already shown. */
    public List toUsers(QuerySnapshot snapshot) {
        String me = ((UsersFragment) owner.target).currentUserUid;
        ArrayList result = new ArrayList();
        for (DocumentSnapshot document : snapshot.getDocuments()) {
            UsersClass user = document.toObject(UsersClass.class);
            String uid = user != null ? user.getUser_uid() : null;
            if (uid == null || uid.equals(me) || contains(uid)) {
                continue;
            }
            registry.cache.put(uid, user);
            result.add(user);
        }
        return result;
    }

    private boolean contains(String uid) {
        for (Object user : users) {
            if (uid.equals(((UsersClass) user).getUser_uid())) {
                return true;
            }
        }
        return false;
    }

    /** Remembers the newest user_online of the page: a refresh asks for the users seen online after it. */
    public void updateCursor(QuerySnapshot snapshot) {
        for (DocumentSnapshot document : snapshot.getDocuments()) {
            Date online = document.getDate("user_online");
            if (online != null && online.getTime() > lastUpdate) {
                lastUpdate = online.getTime();
            }
        }
    }

    /** Back to the first page: the grid's rows go too, so the new first page shows alone. */
    public void reset() {
        users.clear();
        lastDocument = null;
        UserListAdapter adapter = ((UsersFragment) owner.target).adapter;
        if (adapter != null) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /** A load failed: drops its flag, stops the spinner and tells the user; an empty grid shows its empty state. */
    public void fail(AtomicBoolean flag, String message, boolean showError, boolean showEmpty) {
        flag.set(false);
        UsersFragment fragment = (UsersFragment) owner.target;
        if (!fragment.isReady()) {
            return;
        }
        owner.setRefreshing2(false);
        if (showError) {
            fragment.showError(message);
        }
        if (showEmpty && users.isEmpty()) {
            fragment.postIfAttached(new TaskRunnable(fragment, 0));
        }
    }
}
