package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

// Not a Firestore class: the app's success listener that R8 parked under this name (callers keep it).
// 2: completes the caller's pending task with the result
public final class d_2 implements OnSuccessListener {
    public final int kind;
    public final TaskCompletionSource source;

    public d_2(int kind, TaskCompletionSource source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 2:
            default:
                this.source.setResult(result);
        }
    }
}
