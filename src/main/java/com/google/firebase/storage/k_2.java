package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Not a Storage class: the app's completion listeners that R8 merged under this name (callers keep it):
// (target, first, second, third, kind) with 1 after the new user's users/{uid} set (PostsClickHandler),
// 2 after PhotoUploadFragment's three uploads. Each area writes its case.
public final class k_2 implements OnCompleteListener {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public k_2(Object target, Object first, Object second, Object third, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            default:
                return;
        }
    }
}
