package paging;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.functions.Function;

/** Maps a loaded users page (DispatchCallback.get): keeps its documents in the loader's cache by id and passes the snapshot on. */
public final class LoadMapper implements Function {
    public final QueryLoader loader;

    public LoadMapper(QueryLoader loader) {
        this.loader = loader;
    }

    @Override
    public final Object apply(Object result) {
        QuerySnapshot snapshot = (QuerySnapshot) result;
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            loader.cache.put(doc.getId(), doc);
        }
        return snapshot;
    }
}
