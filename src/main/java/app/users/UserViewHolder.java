/*
 * Binds one user card. It records the user's id and hides the photo when show_profile is not
 * "yes". Otherwise it shows the first word of the name and a premium or verified badge, and stores
 * the bound user as the root view's tag.
 */
package app.users;

import app.bindings.CardItemBinding;
import app.chat.handlers.TagClickListener;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.java.RoundedImage;

import androidx.recyclerview.widget.RecyclerView;

public final class UserViewHolder extends RecyclerView.ViewHolder
{
    public final CardItemBinding binding;
    public volatile String userUid;
    public volatile boolean bound = false;

    public UserViewHolder(CardItemBinding cardItemBinding)
    {
        super((FrameLayout)cardItemBinding.root);
        binding = cardItemBinding;
        ((FrameLayout)cardItemBinding.root).setOnClickListener(new TagClickListener(1));
    }

    public final void bind(UsersClass usersclass)
    {
        userUid = usersclass.getUser_uid();
        // A hidden profile returns early, so the name, badges and tag keep whatever an earlier
        // bind set on this recycled holder.
        if(!"yes".equals(usersclass.getShow_profile()))
        {
            ((RoundedImage)binding.photo).setVisibility(8);
            return;
        }
        ((RoundedImage)binding.photo).setVisibility(0);
        TextView textview = (TextView)binding.nameText;
        String firstName = "N/A";
        String userName = usersclass.getUser_name();
        if(userName != null)
        {
            int l = userName.length();
            int i;
            // Leading spaces are skipped and the name is cut at the next space. For example, "
            // Ana Li" gives "Ana", while a null or all-space name keeps "N/A".
            for(i = 0; i < l && userName.charAt(i) == ' '; i++) { }
            if(i != l)
            {
                int j = userName.indexOf(' ', i);
                if(j < 0)
                    j = l;
                firstName = userName.substring(i, j);
            }
        }
        textview.setText(firstName);
        // Premium takes priority: the verified badge shows only for verified users who are not
        // premium.
        boolean premium = "yes".equals(usersclass.getUser_premium());
        ((ImageView)binding.premiumBadge).setVisibility(premium ? 0 : 8);
        ((ImageView)binding.verifiedBadge).setVisibility(!premium && "yes".equals(usersclass.getUser_verified()) ? 0 : 8);
        ((FrameLayout)binding.root).setTag(usersclass);
    }
}
