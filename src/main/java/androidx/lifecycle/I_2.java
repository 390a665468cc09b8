package androidx.lifecycle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

// Not a lifecycle class: the app's small holder that R8 merged under this name (the callers keep it).
// (b, kind): holds a screen or row for a later callback (16 Donators, 23 Matches: adapter host; 28 PostsFragment
// post delete; 29 PostViewHolder image delete); (activity, callback): b is the activity-result launcher that
// delivers the result of a launched Intent to callback
public final class I_2 {
    public final Object b;
    public final int kind;

    public I_2(Object b, int kind) {
        this.b = b;
        this.kind = kind;
    }

    public I_2(ComponentActivity activity, ActivityResultCallback callback) {
        this.b = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
        this.kind = -1;
    }

    // A row's delete action, for the screen held in b (23 Matches: the screen's area writes its case)
    public final void deleteItem(String id) {
        switch (this.kind) {
            case 23: {
                com.chat.chinadating.Matches.MatchesActivity a = (com.chat.chinadating.Matches.MatchesActivity) this.b;
                if (android.text.TextUtils.isEmpty(id) || !a.isActive()) return;
                com.chat.chinadating.Matches.MatchDeleter remover = new com.chat.chinadating.Matches.MatchDeleter(a.viewModel, id);
                a.disposables.add(io.reactivex.rxjava3.core.Completable.create(remover).doOnComplete(remover)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new app.listeners.DispatchCallback(23, a, id),
                                error -> a.showMessage(com.chat.chinadating.R.string.msg_error_remove_circle)));
                return;
            }
            default:
                return;
        }
    }
}
