package app.listeners;

import android.view.View;

import app.chat.handlers.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;
import com.chat.chinadating.Reports.ClearReportsClickListener;
import com.chat.chinadating.Reports.ReportedPostsActivity;

public final class ReportedPostsClickListener implements View.OnClickListener {

    public final ReportedPostsActivity activity;
    public final int type;

    public ReportedPostsClickListener(ReportedPostsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View clickView) {
        switch (type) {
            case 0:
                activity.finish();
                return;
            default:
                if (activity.isAlive() && !activity.loadInProgress.get()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Delete All Posts");
                    builder.setMessage("Delete ALL reported posts? This cannot be undone.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("DELETE ALL", new ClearReportsClickListener(activity));
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    return;
                }
                return;
        }
    }
}
