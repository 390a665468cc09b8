package app.profile.tasks;

import android.text.TextUtils;

import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

// ProfileRepository.loadProfile results of ProfileActivity: 0 the viewer's own profile (loaded so that the repository
// holds it: chat's DispatchTask 25 reads it back as the cached profile), 2 the shown profile: its photos fill the
// carousel (a placeholder cover when it has none), and another user's profile asks whether the two are matched; 3 that
// match document: the unmatch item shows when it exists
public final class CommentsAdapter implements OnSuccessListener {
    public final ProfileActivity activity;
    public final int kind;

    public CommentsAdapter(ProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        ProfileActivity activity = this.activity;
        if (kind == 0 || activity.isFinishing() || activity.binding == null) return;
        if (kind == 3) {
            activity.isMatched = ((DocumentSnapshot) result).exists();
            activity.update();
            return;
        }
        if (result == null) {
            activity.showToast(R.string.error_occurred);
            activity.finish();
            return;
        }
        activity.mapData = (Map) result;
        activity.hierarchies.clear();
        for (String key : ProfileExtras.KEYS) {
            String url = activity.getMapValue(key);
            if (!TextUtils.isEmpty(url)) activity.hierarchies.add(url);
        }
        if (activity.hierarchies.isEmpty()) activity.hierarchies.add("default_cover");
        activity.slider.setImageClickListener(new CommentComparator(activity));
        activity.slider.setPageCount(activity.hierarchies.size());
        if (!activity.isMyProfile) {
            activity.firestore.collection("users").document(activity.currentUid).collection("matches")
                    .document(activity.profileUid).get().addOnSuccessListener(new CommentsAdapter(activity, 3));
        }
    }
}
