package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

// Failure listeners merged by R8 (owner, kind) of the reported-comment row: 1 = updating the comment text failed,
// 3 = removing the report failed (the hidden row comes back)
public final class ReportedPostsLoader implements OnFailureListener {
    public final ReportedCommentViewHolder owner;
    public final int kind;

    public ReportedPostsLoader(ReportedCommentViewHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        ReportedCommentViewHolder holder = owner;
        switch (kind) {
            case 1:
                if (!holder.deleted) Toast.makeText(holder.context, "Error updating comment", Toast.LENGTH_SHORT).show();
                return;
            default:
                holder.deleting = false;
                holder.itemView.setVisibility(View.VISIBLE);
                Toast.makeText(holder.context, "Error removing report", Toast.LENGTH_SHORT).show();
        }
    }
}
