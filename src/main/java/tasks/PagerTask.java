package tasks;

import app.chat.ChatResult;
import app.chat.PostImageLoader;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.Query;

import java.util.concurrent.Callable;

// R8-merged Callable (target, kind); kind 1: the next page of the chats tab's pager (after its last document,
// or after the oldest cached chat), merged into the cache
public final class PagerTask implements Callable {
    public final Object target;
    public final int kind;

    public PagerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        PostImageLoader pager = (PostImageLoader) target;
        pager.loading.set(true);
        try {
            CollectionReference col = pager.getReference();
            if (col == null) {
                return PostImageLoader.emptyPage();
            }
            ChatResult cached = pager.cache.getChatsList();
            Query query = pager.buildQuery(col, cached.chats);
            if (query == null) {
                return PostImageLoader.emptyPage();
            }
            return pager.pageFromSnapshot(Tasks.await(query.get()), false, cached);
        } finally {
            pager.loading.set(false);
        }
    }
}
