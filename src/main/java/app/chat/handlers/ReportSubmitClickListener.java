package app.chat.handlers;

import android.text.TextUtils;
import android.view.View;

import com.chat.chinadating.Settings.ReportActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.HashSet;

import time.TimeSource;
import auth.AuthUser;
import session.UserProfile;
import app.listeners.FirestoreResultHandler;

public final class ReportSubmitClickListener implements View.OnClickListener {

    public final int mode;
    public final ReportActivity activity;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                int code = ReportActivity.CODE;
                ReportActivity activity1 = this.activity;
                activity1.getClass();
                FirebaseAuth auth = FirebaseAuth.getInstance();
                AuthUser user = auth.f;
                String uid = user != null ? ((UserProfile) user).info.uid : null;
                if (uid == null || activity1.reportText == null || activity1.reportImage == null
                        || activity1.reportedUser == null) {
                    activity1.showToast(2131886898);
                } else {
                    HashSet reasons = activity1.selectedReasons;
                    if (reasons.isEmpty()) {
                        activity1.showToast(2131886766);
                    } else {
                        HashMap data = new HashMap(9);
                        data.put("report_texts", activity1.reportText);
                        if (activity1.reportType != 'c') {
                            data.put("report_image", activity1.reportImage);
                        }
                        data.put("report_from", uid);
                        data.put("report_user", activity1.reportedUser);
                        data.put("report_info", TextUtils.join(",", reasons));
                        data.put("report_date", TimeSource.now());

                        char type = activity1.reportType;
                        if (type == 'p' || type == 'c') {
                            data.put("user_name", activity1.userName);
                            data.put("user_thumb", activity1.userThumb);
                        }
                        if (activity1.reportType == 'c') {
                            String comPost = activity1.intent.getStringExtra("comment_post");
                            if (comPost != null) {
                                data.put("comment_post", comPost);
                            }
                        }
                        activity1.firestore.collection("reports")
                                .document(activity1.documentPath.substring(7))
                                .collection("reports")
                                .document(activity1.reportId)
                                .set(data)
                                .addOnSuccessListener(new FirestoreResultHandler(activity1, 5))
                                .addOnFailureListener(new FailureDispatcher(activity1, 2));
                    }
                }
                break;
            default:
                int code2 = ReportActivity.CODE;
                activity1 = this.activity;
                activity1.finish();
        }
    }

    public ReportSubmitClickListener(ReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
