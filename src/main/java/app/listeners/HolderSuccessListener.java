package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

// Success listeners merged by R8 (row, text, kind) of the admin user row: 0 = a user field was saved (text = its label),
// 3 = the user's posts were loaded (text = the user id): each one is deleted
public final class HolderSuccessListener implements OnSuccessListener {
    public final UserViewHolder holder;
    public final String text;
    public final int kind;

    public HolderSuccessListener(UserViewHolder holder, String text, int kind) {
        this.holder = holder;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 3: {
                QuerySnapshot posts = (QuerySnapshot) result;
                for (DocumentSnapshot post : posts.getDocuments()) {
                    post.getReference().delete();
                }
                Toast.makeText(holder.context, "Deleted " + posts.size() + " posts", Toast.LENGTH_SHORT).show();
                return;
            }
            default:
                Toast.makeText(holder.context, text + " updated", Toast.LENGTH_SHORT).show();
        }
    }
}
