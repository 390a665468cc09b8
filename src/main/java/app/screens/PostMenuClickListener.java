/*
 * Click listener for a CircleViewHolder that does nothing while the holder is busy. Mode 0 passes
 * the text to ProfileRepository.requestProfile, with a CacheListener using code 20 to receive the
 * result. Other modes open a popup menu anchored on the clicked view, whose items are handled by
 * app.listeners.PostMenuClickListener with the same holder and text and code 6.
 */
package app.screens;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import callbacks.CacheListener;

import app.profile.tasks.ProfileRepository;

public final class PostMenuClickListener implements View.OnClickListener {
    public final CircleViewHolder holder;
    public final String text;

    public PostMenuClickListener(CircleViewHolder holder, String text, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.text = text;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                if (!this.holder.busy) {
                    ProfileRepository.getInstance(this.holder.context)
                            .requestProfile(this.text, new CacheListener(this.holder, 20));
                }
                return;
            default:
                String authorId = this.text;
                CircleViewHolder holder = this.holder;
                if (!holder.busy) {
                    Context ctx = holder.context;
                    try {
                        PopupMenu popup = new PopupMenu(ctx, view);
                        popup.getMenuInflater().inflate(2131623941, popup.getMenu());
                        popup.setOnMenuItemClickListener(new app.listeners.PostMenuClickListener(
                                holder, authorId, 6));
                        popup.show();
                    } catch (Exception ex) {
                        Toast.makeText(ctx, 2131887039, 0).show();
                    }
                }
        }
    }
}
