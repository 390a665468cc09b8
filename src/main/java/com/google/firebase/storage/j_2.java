package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.chat.chinadating.R;
import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.Users.UsersClass;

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
            case 2: {
                // SearchActivity: users found by name/email/mobile (first = the field by which a user hides from it)
                SearchActivity activity = (SearchActivity) this.target;
                if (activity.destroyed.get()) return;
                activity.setLoading(false);
                activity.searching.set(false);
                if (!task.isSuccessful() || task.getResult() == null) {
                    activity.showMessage(activity.getString(R.string.error_occurred));
                    return;
                }
                activity.incrementCount();
                int added = 0;
                for (DocumentSnapshot document : ((QuerySnapshot) task.getResult()).getDocuments()) {
                    if (Boolean.TRUE.equals(document.getBoolean((String) this.first))) continue;
                    UsersClass user = document.toObject(UsersClass.class);
                    if (user == null || activity.adapter == null) continue;
                    activity.cacheUser(user);
                    synchronized (activity.userList) {
                        activity.userList.add(user);
                        activity.adapter.notifyItemInserted(activity.userList.size() - 1);
                    }
                    added++;
                }
                if (added == 0) activity.showMessage(activity.getString(R.string.search_no_results));
                return;
            }
            case 4: {
                // ProfileActivity: whether the viewer blocked / favoured the shown profile (first = block, second = favors)
                ProfileActivity activity = (ProfileActivity) this.target;
                Task block = (Task) this.first;
                Task favorites = (Task) this.second;
                if (activity.isFinishing()) return;
                if (!block.isSuccessful() || !favorites.isSuccessful()) {
                    activity.access = false;
                    return;
                }
                activity.isBlocked = ((DocumentSnapshot) block.getResult()).exists();
                activity.isFavorites = ((DocumentSnapshot) favorites.getResult()).exists();
                activity.update();
                return;
            }
            default:
                return;
        }
    }
}
