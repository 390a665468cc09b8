/*
 * Handles clicks on a likes list row. In mode 0 it asks the shared ProfileRepository for the
 * profile named by label and passes a CacheListener bound to the holder to take the reply. Any
 * other mode opens a popup menu, and a PostMenuClickListener carrying the same holder and label
 * handles its item clicks. Both paths do nothing once the holder's released flag is set.
 */
package app.likes;

import app.listeners.PostMenuClickListener;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import callbacks.CacheListener;

import com.chat.chinadating.R;

import app.profile.tasks.ProfileRepository;

public final class LikesClickListener implements View.OnClickListener {
    public final LikesViewHolder holder;
    public final String label;
    public final int mode;

    public LikesClickListener(LikesViewHolder holder, String label, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> {
                // A released holder ignores the click, so no profile request starts for a row that
                // is no longer in use.
                if (!holder.released) {
                    ProfileRepository repository = ProfileRepository.getInstance(holder.context);

                    repository.requestProfile(label, new CacheListener(holder, 16));
                }
            }
            default -> {
                if (!holder.released) {
                    Context context = holder.context;
                    try {
                        PopupMenu popup = new PopupMenu(context, view);
                        popup.getMenuInflater().inflate(R.menu.menu_logo,
                                popup.getMenu());

                        popup.setOnMenuItemClickListener(new PostMenuClickListener(holder, label, 4));
                        popup.show();
                    } catch (Exception e) {
                        Toast.makeText(context, 2131887039, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
