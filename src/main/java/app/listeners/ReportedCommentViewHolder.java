/*
 * Shows one reported comment in a list and removes its report entry from Firestore. The
 * constructor shows a fixed avatar and gives the row container the theme's selectable background,
 * so the row reacts to taps. deleteComment, called by FirestoreResultHandler kind 0, hides the row
 * at once and deletes reports/comment/reports/{commentId}. The deleted and deleting flags guard
 * against repeat calls.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import callbacks.CommentsActivityHolder;
import bindings.CommentItemBinding;
import com.chat.chinadating.Reports.ReportedCommentClass;
import com.google.firebase.firestore.FirebaseFirestore;

public final class ReportedCommentViewHolder extends RecyclerView.ViewHolder {

	public final CommentItemBinding binding;
	public final FirebaseFirestore firestore;
	public final CommentsActivityHolder callback;
	public final Context context;

	public ReportedCommentClass reportedComment;
	public String commentId;
	public boolean deleted = false;
	public boolean deleting = false;

	public ReportedCommentViewHolder(CommentItemBinding binding, CommentsActivityHolder callback) {
		super(binding.root);
		this.binding = binding;
		this.callback = callback;
		this.firestore = FirebaseFirestore.getInstance();
		this.context = binding.root.getContext();
		binding.avatar.setVisibility(View.VISIBLE);
		binding.avatar.setImageResource(2131231076);
		binding.container.setClickable(true);
		binding.container.setFocusable(true);
		TypedValue typedValue = new TypedValue();
		// With resolveRefs true, the attribute resolves to a drawable resource id, which
		// setBackgroundResource requires.
		context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
		binding.container.setBackgroundResource(typedValue.resourceId);
	}

	public final void deleteComment(String commentId) {
		// A null or empty id, or a row already marked deleted, only shows a toast.
		if (TextUtils.isEmpty(commentId) || deleted) {
			Toast.makeText(context, "Invalid report", Toast.LENGTH_SHORT).show();
			return;
		}
		// deleting is set before the request and is not cleared in this method, so later calls on
		// this holder return silently.
		if (deleting) return;
		deleting = true;
		// The row is hidden before the delete completes, so it disappears even while the request
		// is in flight.
		this.itemView.setVisibility(View.GONE);
		this.firestore.collection("reports").document("comment").collection("reports").document(commentId).delete()
				.addOnSuccessListener(new CoverUploadCallback(this, commentId, 2))
				.addOnFailureListener(new ReportedPostsLoader(this, 3));
	}
}
