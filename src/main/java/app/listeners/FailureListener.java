package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

// Failure listeners merged by R8 (owner, kind) of the reported-comment menu: 0 = deleting the comment failed, 2 = loading it for editing failed
public final class FailureListener implements OnFailureListener {
    public final ReportedCommentViewHolder owner;
    public final int kind;

    public FailureListener(ReportedCommentViewHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        if (owner.deleted) return;
        Toast.makeText(owner.context, kind == 0 ? "Error deleting comment" : "Error loading comment", Toast.LENGTH_SHORT).show();
    }
}
