package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Not a Storage class: the app's completion listeners that R8 merged under this name (callers keep it):
// (target, first, second, kind) with 2 SearchActivity, 3 post delete after its image (PostMenuClickListener),
// 4 ProfileActivity block/favourite state. Each area writes its case.
public final class j_2 implements OnCompleteListener {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public j_2(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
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
