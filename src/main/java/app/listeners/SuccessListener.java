package app.listeners;

import android.widget.Toast;

import com.chat.chinadating.Posts.CommentsActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

import app.posts.LikeResult;
import bus.ActivityRef;
import io.reactivex.rxjava3.subjects.PublishSubject;

// Success listeners merged by R8 (owner, kind): 0 = a reported comment was deleted (ReportedCommentViewHolder);
// 17 = the comments of a post were counted again after one was removed (CommentsActivity): the new count is published
public final class SuccessListener implements OnSuccessListener {
    public final Object owner;
    public final int kind;

    public SuccessListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0: {
                ReportedCommentViewHolder holder = (ReportedCommentViewHolder) owner;
                if (holder.deleted) return;
                Toast.makeText(holder.context, "Comment deleted", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                CommentsActivity activity = (CommentsActivity) owner;
                QuerySnapshot snapshot = (QuerySnapshot) result;
                ((PublishSubject) ActivityRef.getInstance().subject).onNext(new LikeResult(activity.postUid, snapshot.size()));
            }
        }
    }
}
