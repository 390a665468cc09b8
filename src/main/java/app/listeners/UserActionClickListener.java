/*
 * Handles the two clicks on a user search row held by a ProfileEditPresenter. Kind 0 is set on the
 * row layout and requests that user's profile through ProfileRepository. Any other kind is set on
 * the more button and shows a popup menu trimmed to a single action. Both paths check the holder's
 * closed flag, which UserListAdapter sets when the row is recycled and clears when it is bound
 * again, so clicks on a recycled row do nothing.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.profile.tasks.ProfileRepository;

public final class UserActionClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileEditPresenter holder;

    public UserActionClickListener(ProfileEditPresenter userSearchViewHolder, int i) {
        this.kind = i;
        this.holder = userSearchViewHolder;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
        	ProfileEditPresenter userSearchViewHolder = this.holder;
        	if (userSearchViewHolder.closed.get()) {
        		return;
        	}
        	try {
        		PopupMenu popupMenu = new PopupMenu(userSearchViewHolder.context, (TextView) userSearchViewHolder.binding.moreButton);
        		popupMenu.getMenuInflater().inflate(2131623955, popupMenu.getMenu());
        		Menu menu = popupMenu.getMenu();
        		// keep only the one supported action in the menu
        		for (int i = menu.size() - 1; i >= 0; i--) {
        			// Walking the indices downward means a removal never shifts an item that has
        			// not been visited yet.
        			MenuItem item = menu.getItem(i);
        			if (item.getItemId() != 2131296374) {
        				menu.removeItem(item.getItemId());
        			}
        		}
        		popupMenu.setOnMenuItemClickListener(new PostMenuItemListener(userSearchViewHolder, 2));
        		popupMenu.show();
        		return;
        	} catch (Exception e) {
        		// Any failure while building or showing the menu becomes a status message instead
        		// of escaping the click handler.
        		userSearchViewHolder.postStatus("Unable to show options menu");
        		return;
        	}
        }
        ProfileEditPresenter userSearchViewHolder2 = this.holder;
        // TextUtils.isEmpty treats a null uid and an empty uid alike; either one, or a recycled
        // holder, leads to the status message instead of a profile request.
        if (!TextUtils.isEmpty(userSearchViewHolder2.userUid) && !userSearchViewHolder2.closed.get()) {
        	ProfileRepository.getInstance(userSearchViewHolder2.context).requestProfile(userSearchViewHolder2.userUid, new PageCursor(userSearchViewHolder2, 6));
        } else {
        	userSearchViewHolder2.postStatus("User information not available");
        }
    }

}
