package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

// Failure listeners merged by R8 (row, kind) of the admin user row: 0 loading the user's posts, 1 loading the user,
// 2 saving a field, 5 deleting the user's images, 6 clearing the photo fields (PostUpdateListener), 7 setting the online date
public final class HolderFailureListener implements OnFailureListener {
    public final UserViewHolder holder;
    public final int kind;

    public HolderFailureListener(UserViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        String what;
        switch (kind) {
            case 0: what = "Error loading posts"; break;
            case 1: what = "Error loading user"; break;
            case 5: what = "Error deleting images"; break;
            case 6: what = "Error removing photo fields"; break;
            case 7: what = "Error updating online date"; break;
            default: what = "Error updating user";
        }
        Toast.makeText(holder.context, what + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
