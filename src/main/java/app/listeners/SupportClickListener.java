package app.listeners;

import android.view.View;

import app.chat.handlers.AlertDialogBuilder;
import dialog.AlertDialogParams;

import com.chat.chinadating.Reports.SupportActivity;

public final class SupportClickListener implements View.OnClickListener {
    public final int kind;
    public final SupportActivity activity;

    public SupportClickListener(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        SupportActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                activity.finish();
                return;
            }
            default: {
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                if (!activity.isActive() || activity.loadingMore.get()) {
                    return;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                AlertDialogParams params = (AlertDialogParams) builder.params;
                params.title = "Delete All Support Requests";
                params.message = "Delete ALL support requests? This cannot be undone.";
                params.iconId = android.R.drawable.ic_dialog_alert;
                builder.setPositiveButton("DELETE ALL", new ActionClickListener(activity, 3));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
        }
    }
}
