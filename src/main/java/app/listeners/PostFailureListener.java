package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * An {@link com.google.android.gms.tasks.OnFailureListener} for use with posts data.
 * Mostly used to tell the user that whatever operation failed, like update, delete, etc.
 */
public final class PostFailureListener implements OnFailureListener {
    /**
     * The kind of action or task to perform.
     */
    public final int kind;
    /**
     * The viewholder to show success or failure messages on.
     */
    public final PostViewHolder screen;

    /**
     * kind selects which failure message is shown.
     */
    public PostFailureListener(PostViewHolder postScreen, int kind) {
        this.kind = kind;
        screen = postScreen;
    }

    @Override
    public void onFailure(Exception e) {
        // default shares case 0, so any unlisted kind shows "Error loading post". Every kind
        // returns without output when the holder is busy. Kinds 3 and 4 show the same text.
        switch (kind) {
            default:
            case 0:
                if (screen.busy) return;
                Toast.makeText(screen.context, "Error loading post", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                if (screen.busy) return;
                Toast.makeText(screen.context, "Delete failed", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (screen.busy) return;
                screen.binding.userName.setText(2131886414);
                break;
            case 3:
                if (screen.busy) return;
                Toast.makeText(screen.context, "Update failed", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                if (screen.busy) return;
                Toast.makeText(screen.context, "Update failed", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if (screen.busy) return;
                Toast.makeText(screen.context, "Error loading likes", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
