package callbacks;

import android.widget.NumberPicker;

import app.ui2.BirthdayFragment;
import app.profile.tasks.MessageCallback;
import actions.ActionCallback;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.concurrent.atomic.AtomicInteger;

// Callbacks merged by R8 (owner, kind): 8 supplies the wrapped source (owner) to Single.defer;
// 26 releases one count of the owner (AtomicInteger); 29 is BirthdayFragment's date pickers' change listener; the other kinds are a cache's back-reference to its repository
public final class CacheListener implements Supplier, Action, io.reactivex.rxjava3.functions.Consumer, NumberPicker.OnValueChangeListener, MessageCallback {
    public final Object owner;
    public final int kind;

    public CacheListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return this.owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 26:
                ((AtomicInteger) this.owner).decrementAndGet();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // 29: a date was picked on the birthday step
        BirthdayFragment fragment = (BirthdayFragment) this.owner;
        fragment.hasSavedDate = true;
        fragment.updateAge();
    }

    // 27: PostRepository keeps each loaded post's document in its cache (post id -> snapshot)
    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 27:
                for (com.google.firebase.firestore.DocumentSnapshot doc : ((com.google.firebase.firestore.QuerySnapshot) value).getDocuments())
                    ((app.posts.PostRepository) this.owner).cache.put(doc.getId(), doc);
                return;
            default:
        }
    }

    // ProfileRepository.requestProfile callbacks: 11 = the search result row (app.tasks.UserViewHolder) tells why the profile cannot be opened
    @Override
    public final void onError(String message) {
        switch (this.kind) {
            case 11: {
                app.tasks.UserViewHolder row = (app.tasks.UserViewHolder) this.owner;
                if (!row.recycled.get()) app.tasks.UserViewHolder.mainHandler.post(new ActionCallback(23, row, message));
                return;
            }
            default:
        }
    }
}
