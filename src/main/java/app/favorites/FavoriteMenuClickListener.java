/*
 * Handles a click on a favorites row in one of two modes chosen by the constructor's int. Mode 0
 * asks ProfileRepository for the profile of the stored name and passes a CacheListener built on
 * the holder. Any other mode opens a popup menu anchored to the clicked view, and that menu's item
 * clicks go to a PostMenuClickListener for the same holder and name. Both modes do nothing while
 * the holder's isBusy flag is set.
 */
package app.favorites;

import app.listeners.PostMenuClickListener;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import callbacks.CacheListener;

import app.profile.tasks.ProfileRepository;

public final class FavoriteMenuClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: 0 requests a profile, and every other value shows the popup
     * menu.
     */
    public final int kind;
    public final FavoriteViewHolder holder;
    public final String name;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoriteViewHolder favoriteViewHolder = this.holder;
                if (!favoriteViewHolder.isBusy) {
                    ProfileRepository.getInstance(favoriteViewHolder.context).requestProfile(this.name, new CacheListener(favoriteViewHolder, 13));
                    return;
                }
                return;
            }
            default: {
                String str = this.name;
                FavoriteViewHolder favoriteViewHolder2 = this.holder;
                if (!favoriteViewHolder2.isBusy) {
                    Context context = favoriteViewHolder2.context;
                    // Building, inflating or showing the popup can throw; any exception is caught
                    // and turned into a toast, so the click never crashes.
                    try {
                        PopupMenu popupMenu = new PopupMenu(context, view);
                        popupMenu.getMenuInflater().inflate(2131623938, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PostMenuClickListener(favoriteViewHolder2, str, 3));
                        popupMenu.show();
                    } catch (Exception unused) {
                        Toast.makeText(context, 2131887039, 0).show();
                    }
                }
                break;
            }
        }
    }

    public FavoriteMenuClickListener(FavoriteViewHolder favoriteViewHolder, String str, int i) {
        this.kind = i;
        this.holder = favoriteViewHolder;
        this.name = str;
    }
}
