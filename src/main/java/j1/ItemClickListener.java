/*
 * Handles clicks in a blocked-user row; mode chooses between opening the profile and showing a
 * popup menu. Menu choices go to a PostMenuClickListener for the same holder and user. Both paths
 * do nothing while the holder's loaded flag is set.
 */
package j1;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.blocks.BlockViewHolder;
import app.listeners.PostMenuClickListener;
import app.profile.tasks.ProfileRepository;

import com.chat.chinadating.R;

// Clicks on a blocked-user row: 0 = the row opens the user's profile, 1 = the action text opens the unblock menu.
public final class ItemClickListener implements View.OnClickListener {
    public final BlockViewHolder holder;
    public final String userId;
    public final int mode;

    public ItemClickListener(BlockViewHolder holder, String userId, int mode) {
        this.holder = holder;
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        BlockViewHolder holder = this.holder;
        if (holder.loaded) {
            return;
        }
        Context context = holder.context;
        if (this.mode == 0) {
            ProfileRepository.getInstance(context).requestProfile(this.userId, null);
            return;
        }
        // Any exception while inflating or showing the popup ends in an error toast instead of
        // escaping the click handler.
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_blocks, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PostMenuClickListener(holder, this.userId, 2));
            popupMenu.show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.msg_error_delete_unblock, Toast.LENGTH_SHORT).show();
        }
    }
}
