package app.listeners;

import android.view.View;

import alert.AlertDialogParams;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import app.chat.handlers.AlertDialogBuilder;

public final class ReportedCommentsClickListener implements View.OnClickListener {

    public final int kind;
    public final ReportedCommentsActivity activity;

    public ReportedCommentsClickListener(ReportedCommentsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReportedCommentsActivity activity = this.activity;

        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }

            default: {
                if (!activity.isActive())
                    return;

                if (activity.pending.get())
                    return;

                AlertDialogBuilder builder =
                        new AlertDialogBuilder(activity);

                AlertDialogParams params =
                        (AlertDialogParams) builder.params;

                params.title = "Delete All Reports";
                params.message = "Delete ALL reported comments? This cannot be undone.";
                params.iconId = android.R.drawable.ic_dialog_alert;

                builder.setPositiveButton(
                        "DELETE ALL",
                        new ActionClickListener(activity, 0)
                );

                builder.setNegativeButton("Cancel", null);

                builder.show();
                break;
            }
        }
    }
}
