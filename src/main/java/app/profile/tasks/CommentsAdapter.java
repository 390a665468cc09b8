package app.profile.tasks;

import android.text.TextUtils;

import com.chat.chinadating.Profile.ProfileActivity;
import H1.ProfileBinding;
import com.chat.chinadating.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

import app.listeners.CompleteHandler;

// ProfileRepository.loadProfile results of ProfileActivity: 0 the viewer's own profile, loaded when another user's
// profile is shown: the visit goes into that user's visits (keyed by the viewer, with the viewer's name and thumbnail),
// its notice into notify/visit (CompleteHandler 9); 2 the shown profile: its fields fill their rows, its photos the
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
        if (kind == 0) {
            if (result == null) return;
            Map<String, Object> visit = new HashMap<>(3);
            visit.put("visit_on", FieldValue.serverTimestamp());
            visit.put("visit_nm", ((Map) result).get("user_name"));
            visit.put("visit_im", ((Map) result).get("user_thumb"));
            Map<String, Object> notice = new HashMap<>(3);
            notice.put("visit_on", FieldValue.serverTimestamp());
            notice.put("user_sender", activity.currentUid);
            notice.put("user_receiver", activity.profileUid);
            activity.firestore.collection("users").document(activity.profileUid).collection("visits")
                    .document(activity.currentUid).set(visit).addOnCompleteListener(new CompleteHandler(9, activity, notice));
            return;
        }
        if (activity.isFinishing() || activity.binding == null) return;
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
        for (int i = 0; i < ProfileBinding.FIELDS.length; i++) {
            activity.setTextUi(activity.binding.fieldTexts[i], ProfileBinding.FIELDS[i], activity.binding.fieldLayouts[i]);
        }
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
