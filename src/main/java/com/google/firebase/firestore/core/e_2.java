package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskCompletionSource;

// Not a Firestore class: the app's failure listener that R8 parked under this name (callers keep it).
// 1: fails the caller's pending task with the error
public final class e_2 implements OnFailureListener {
    public final int kind;
    public final TaskCompletionSource source;

    public e_2(int kind, TaskCompletionSource source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (this.kind) {
            case 1:
            default:
                this.source.setException(e);
        }
    }
}
