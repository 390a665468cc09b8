/*
 * Rx callback for UserListLoader queries, whose behaviour is picked by kind. Kind 0 applies the
 * first page, 2 merges a refresh at the top and 4 appends the next page; 1, 3 and every other kind
 * report a load, refresh or load-more failure. Each success path first checks that the screen is
 * still ready and, if it is not, only drops its busy flag. Otherwise it clears its own
 * AtomicBoolean (loading, refreshing or loadingMore) in a finally block, so an exception cannot
 * leave the loader stuck busy.
 */
package app.users;

import app.holder.TypedHolder;

import ui.listeners.AppExecutors;

import io.reactivex.rxjava3.functions.Consumer;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SnapshotConsumer implements Consumer
{
    public final int kind;
    public final UserListLoader owner;

    public SnapshotConsumer(UserListLoader userlistloader, int i) {
        kind = i;
        owner = userlistloader;
    }

    @Override
    public final void accept(Object obj)
    {
        switch(kind)
        {
        case 4: {
            UserListLoader loader = owner;
            QuerySnapshot snapshot = (QuerySnapshot)obj;

            if(!loader.owner.isReady()) {
                loader.loadingMore.set(false);
                return;
            }

            try {
                List list = loader.toUsers(snapshot);
                if(!list.isEmpty())
                {
                    loader.users.addAll(list);
                    loader.owner.appendItems(list);
                }

                // lastDocument keeps the final document of this page as the cursor for the next
                // page; an empty page leaves the previous cursor in place.
                if(!snapshot.getDocuments().isEmpty()) {
                    loader.lastDocument = (DocumentSnapshot)snapshot.getDocuments().get(-1 + snapshot.size());
                }

                boolean more;
                // Paging continues until a page comes back empty or the list reaches 500 users.
                // For example, 480 users plus a 20-user page gives 500, so hasMore becomes false.
                if(!snapshot.isEmpty() && loader.users.size() < 500)
                    more = true;
                else
                    more = false;

                loader.hasMore.set(more);
            } catch (Exception exception) {
                TypedHolder holder = loader.owner;
                ((UsersFragment)holder.target).showError("Load more process error: " + exception.getMessage());
            } finally {
                loader.loadingMore.set(false);
            }
            break;
        }

        case 2: {
            UserListLoader loader = owner;
            QuerySnapshot snapshot = (QuerySnapshot)obj;
            TypedHolder holder = loader.owner;
            boolean ready = holder.isReady();
            AtomicBoolean refreshing = loader.refreshing;

            if(!ready) {
                refreshing.set(false);
                return;
            }

            try {
                loader.updateCursor(snapshot);
                List list = loader.toUsers(snapshot);
                if(!list.isEmpty())
                {
                    // New users go to index 0 of both the loader list and the adapter, so they
                    // appear at the top.
                    loader.users.addAll(0, list);
                    holder.prependItems(list);
                    AppExecutors.instance.postDelayed(new CommentsAdapter(holder, 1), 100L);
                } else {
                    holder.fadeIn();
                }
                holder.setRefreshing2(false);
            } catch (Exception exception) {
                ((UsersFragment)holder.target).showError("Refresh process error: " + exception.getMessage());
                holder.setRefreshing2(false);
            } finally {
                refreshing.set(false);
            }
            break;
        }

        case 1: {
            Throwable throwable = (Throwable)obj;
            UserListLoader loader = owner;
            // A failed initial load hands the loading flag to fail.
            loader.fail(loader.loading, "Failed to load users: " + throwable.getMessage(), true, true);
            break;
        }

        case 0: {
            UserListLoader loader = owner;
            QuerySnapshot snapshot = (QuerySnapshot)obj;

            if(!loader.owner.isReady()) {
                loader.loading.set(false);
                return;
            }

            try {
                // reset runs before this page is added to users.
                loader.reset();
                List list = loader.toUsers(snapshot);
                loader.users.addAll(list);

                // The refresh cutoff is taken from this page only when none exists yet, meaning
                // lastUpdate is negative, as after TaskRunnable step 3 sets it to -1.
                if(loader.lastUpdate < 0L)
                {
                    loader.updateCursor(snapshot);
                }

                if(!snapshot.getDocuments().isEmpty())
                    loader.lastDocument = (DocumentSnapshot)snapshot.getDocuments().get(-1 + snapshot.size());

                // A full page of 20 means more may follow. For example, 20 documents set hasMore
                // to true and 13 set it to false.
                loader.hasMore.set(snapshot.size() == 20);

                if(!list.isEmpty())
                {
                    loader.owner.appendItems(list);
                } else {
                    // With no users, TaskRunnable step 0 shows the empty view based on the
                    // adapter's item count.
                    loader.hasMore.set(false);
                    UsersFragment fragment = (UsersFragment)loader.owner.target;
                    if(fragment.isReady()) {
                        fragment.postIfAttached(new TaskRunnable(fragment, 0));
                    }
                }

                loader.owner.setRefreshing2(false);
            } catch (Exception exception) {
                loader.owner.setRefreshing2(false);
                ((UsersFragment)loader.owner.target).showError("Process error: " + exception.getMessage());
            } finally {
                loader.loading.set(false);
            }
            break;
        }

        case 3: {
            Throwable throwable = (Throwable)obj;
            UserListLoader loader = owner;
            loader.fail(loader.refreshing, "Failed to refresh users: " + throwable.getMessage(), true, false);
            break;
        }

        // Every kind without its own case, such as 5, reports a load-more failure and passes the
        // loadingMore flag.
        default: {
            Throwable throwable = (Throwable)obj;
            UserListLoader loader = owner;
            loader.fail(loader.loadingMore, "Failed to load more users: " + throwable.getMessage(), false, false);
            break;
        }
        }
    }
}
