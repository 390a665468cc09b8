/*
 * Bridges a Google Play services Task success callback into an RxJava Completable: whatever value
 * the task produced is ignored and the wrapped emitter is completed. Every kind, including values
 * with no case of their own, ends in the same onComplete call, so kind tells instances apart but
 * never changes the outcome.
 */
package app.listeners;

import com.chat.chinadating.Main.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import io.reactivex.rxjava3.core.CompletableEmitter;

public final class TaskSuccessDispatcher implements OnSuccessListener {
    /**
     * Set by the creator; no branch uses it for anything beyond reaching onComplete.
     */
    public final int kind;
    public final CompletableEmitter target;

    public TaskSuccessDispatcher(CompletableEmitter emitter, int i) {
        this.kind = i;
        this.target = emitter;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        CompletableEmitter emitter = this.target;
        int i = this.kind;
        switch (i) {
            case 0:
                emitter.onComplete();
                return;
            case 1:
                emitter.onComplete();
                return;
            case 2:
                emitter.onComplete();
                return;
            case 3:
                emitter.onComplete();
                return;
            case 4:
                emitter.onComplete();
                return;
            case 5:
                emitter.onComplete();
                return;
            case 6:
                emitter.onComplete();
                return;
            case 7:
                emitter.onComplete();
                return;
            case 8:
                emitter.onComplete();
                return;
            case 9:
                emitter.onComplete();
                return;
            case 10:
                // Case 10 also reads a static array from MainActivity before completing.
                String[] strings = MainActivity.EMPTY_STRINGS;
                emitter.onComplete();
                return;
            case 11:
                emitter.onComplete();
                return;
            case 12:
                emitter.onComplete();
                return;
            case 13:
                emitter.onComplete();
                return;
            default:
                emitter.onComplete();
                return;
        }
    }
}
