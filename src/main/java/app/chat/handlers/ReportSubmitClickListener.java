/*
 * Click handler for ReportActivity. Mode 0 checks the signed-in user and the activity's report
 * fields, then builds a report map from them and the checked reasons. It writes that map to
 * Firestore, with FirestoreResultHandler (mode 5) and FailureDispatcher (mode 2) handling the
 * outcome. Any other mode finishes the activity.
 */
package app.chat.handlers;

import android.text.TextUtils;
import android.view.View;

import com.chat.chinadating.Settings.ReportActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.HashSet;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import app.listeners.FirestoreResultHandler;

public final class ReportSubmitClickListener implements View.OnClickListener {

    public final int mode;
    public final ReportActivity activity;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                int code = ReportActivity.DEFAULT_VALUE;
                ReportActivity activity1 = this.activity;
                activity1.getClass();
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                String uid = user != null ? user.getUid() : null;
                // A signed-out user or a missing text, image or user gives one toast; when all are
                // present, an empty reason set gives another.
                if (uid == null || activity1.text == null || activity1.image == null
                        || activity1.user == null) {
                    activity1.showToast(2131886898);
                } else {
                    HashSet reasons = activity1.items;
                    if (reasons.isEmpty()) {
                        activity1.showToast(2131886766);
                    } else {
                        HashMap data = new HashMap(9);
                        data.put("report_texts", activity1.text);
                        // Reports of kind 'c' carry no image field; kinds 'p' and 'c' add uname
                        // and uthumb below.
                        if (activity1.kind != 'c') {
                            data.put("report_image", activity1.image);
                        }
                        data.put("report_from", uid);
                        data.put("report_user", activity1.user);
                        // Reasons are joined in HashSet iteration order, not the order they were
                        // checked; e.g. {spam, fake} may become "fake,spam".
                        data.put("report_info", TextUtils.join(",", reasons));
                        data.put("report_date", Timestamp.now());

                        char type = activity1.kind;
                        if (type == 'p' || type == 'c') {
                            data.put("user_name", activity1.uname);
                            data.put("user_thumb", activity1.uthumb);
                        }
                        if (activity1.kind == 'c') {
                            // Kind 'c' takes the post id from the starting intent's comment_post
                            // extra and leaves the key out when it is absent.
                            String comPost = activity1.intent.getStringExtra("comment_post");
                            if (comPost != null) {
                                data.put("comment_post", comPost);
                            }
                        }
                        // The path is reports/{reportType minus its first 7
                        // characters}/reports/{uid}; a reportType shorter than 7 throws, and set
                        // replaces any earlier report stored under the same uid.
                        activity1.firestore.collection("reports")
                                .document(activity1.reportType.substring(7))
                                .collection("reports")
                                .document(activity1.uid)
                                .set(data)
                                .addOnSuccessListener(new FirestoreResultHandler(activity1, 5))
                                .addOnFailureListener(new FailureDispatcher(activity1, 2));
                    }
                }
                break;
            default:
                int code2 = ReportActivity.DEFAULT_VALUE;
                activity1 = this.activity;
                activity1.finish();
        }
    }

    public ReportSubmitClickListener(ReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
