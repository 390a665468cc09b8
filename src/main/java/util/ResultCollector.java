package util;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;

import com.chat.chinadating.Donators.DonatorsRepository;

// Small callbacks merged by R8, chosen by kind:
// 0, 6: onError of a list load (the error has been shown by the load's finally step); 21, 22: result and error of
// MainActivity's push-permission request; 28: global RxJava error handler (late errors are dropped);
// 4, 5: end of a Task chain: a failure goes on, a success yields nothing
// 11, 17, 18: onError of the Favorites / Likes / Loves next-page loads (as 0, 6: dropped)
// 2, 7, 8 (Function): onErrorReturn of the Blocks list load, the Donators page load and the Donators server refresh
public final class ResultCollector implements Consumer, Continuation, Action, Function {
    public final int kind;

    public ResultCollector(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
            case 6:
            case 21:
            case 22:
            case 28:
            default:
                return;
        }
    }

    @Override
    public final Object apply(Object error) {
        switch (this.kind) {
            case 7:
                return DonatorsRepository.EMPTY_PAGE;
            case 2:
            case 8:
            default:
                return Collections.emptyList();
        }
    }

    // 21: MainActivity's push-permission Completable completed (nothing more to do)
    @Override
    public final void run() {
    }

    @Override
    public final Object then(Task task) throws Exception {
        switch (this.kind) {
            case 4:
            case 5:
            default:
                if (!task.isSuccessful() && task.getException() != null) throw task.getException();
                return null;
        }
    }
}
