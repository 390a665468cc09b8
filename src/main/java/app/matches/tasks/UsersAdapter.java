/*
 * Binds a list of UsersClass profiles to card views, reading each field through the user's getters
 * and loading the cover picture through the Glide request manager held by the ChatController's
 * card preloader. Stable ids come from a per-adapter map of user uid to a running counter, so a
 * user keeps the same id while the list is reordered. Child views are looked up once per holder in
 * onCreateViewHolder, and onViewRecycled cancels the Glide request for a card's cover so a reused
 * card doesn't receive an image meant for another user.
 */
package app.matches.tasks;

import app.binding.CardItemBinding;
import util.CacheUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chat.chinadating.R;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.java.Circle;

import java.util.HashMap;
import java.util.List;

public final class UsersAdapter extends RecyclerView.Adapter {
    public final List items;
    public final ChatController listener;
    /**
     * Maps each user uid to the id handed out for it; sized 128 with load factor 1.0, and nothing
     * here removes entries, so it grows with each distinct uid seen.
     */
    public final HashMap idCache = new HashMap(128, 1.0f);
    public final int placeholderRes;
    public final int statusTextRes;
    public final int onlineIconRes;
    public final int offlineIconRes;
    /**
     * Next id to hand out; it increases by one each time a new uid is first seen.
     */
    public long nextId = 0;

    public UsersAdapter(List list, ChatController usersFragment) {
        this.items = list;
        this.listener = usersFragment;
        this.placeholderRes = 2131231076;
        this.statusTextRes = 2131886897;
        this.onlineIconRes = android.R.drawable.presence_online;
        this.offlineIconRes = android.R.drawable.presence_invisible;
        // Stable ids let RecyclerView match cards across data changes by getItemId instead of by
        // position.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int i) {
        // The first uid seen gets 0, the next new uid gets 1, and a uid seen again gets its cached
        // value. Positions outside the list, null users, and users with a null uid use the
        // position itself as the id.
        if (i >= 0 && i < this.items.size()) {
            UsersClass user = (UsersClass) this.items.get(i);
            if (user != null && user.getUser_uid() != null) {
                String uid = user.getUser_uid();
                Long cachedId = (Long) this.idCache.get(uid);
                if (cachedId == null) {
                    cachedId = this.nextId++;
                    this.idCache.put(uid, cachedId);
                }
                return cachedId;
            }
        }
        return i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int i) {
        UserViewHolder holder = (UserViewHolder) viewHolderBase;
        UsersClass user = (UsersClass) this.items.get(i);
        // A null entry leaves the holder's views as they were.
        if (user != null) {
            String user_uid = user.getUser_uid();
            String user_name = user.getUser_name();
            String user_city = user.getUser_city();
            String user_birthage = user.getUser_birthage();
            String user_status = user.getUser_status();
            String user_premium = user.getUser_premium();
            String user_verified = user.getUser_verified();
            String user_cover = user.getUser_cover();
            String share_location = user.getShare_location();
            String share_birthage = user.getShare_birthage();

            // A field is hidden only when its flag is exactly "no"; null or any other value shows
            // it.
            boolean noLocation = "no".equals(share_location);
            boolean noBirthAge = "no".equals(share_birthage);

            ((ImageView) holder.binding.cover).setTag(user_uid);

            // First word of the name after leading spaces
            String firstName = "Unknown";
            if (user_name != null) {
                int length = user_name.length();
                int start;
                // For "  Anna Lee" the loop stops at index 2 and indexOf finds the space at 6,
                // giving "Anna". An empty name or one of only spaces keeps "Unknown".
                for (start = 0; start < length && user_name.charAt(start) == ' '; start++) {}
                if (start != length) {
                    int spaceIndex = user_name.indexOf(' ', start);
                    firstName = user_name.substring(start, spaceIndex >= 0 ? spaceIndex : length);
                }
            }
            ((TextView) holder.binding.name).setText(firstName);

            // Hidden fields are set to GONE, so the card's layout closes the gap.
            setViewVisible(holder.binding.city, !noLocation);
            if (!noLocation) {
                ((TextView) holder.binding.city).setText(user_city);
            }

            setViewVisible(holder.binding.age, !noBirthAge);
            if (!noBirthAge) {
                ((TextView) holder.binding.age).setText(", " + user_birthage);
            }
            ((Circle) holder.binding.avatar).setImageResource("online".equals(user_status) ? holder.adapter.onlineIconRes : holder.adapter.offlineIconRes);
            boolean isPremium = "yes".equals(user_premium);
            setViewVisible(holder.binding.premiumBadge, isPremium);
            // The verified badge appears only for non-premium users, so at most one of the two
            // badges is visible.
            setViewVisible(holder.binding.verifiedBadge, !isPremium && "yes".equals(user_verified));

            // A null, empty, or literal "cover" value means there is no picture, and the
            // placeholder resource is set instead.
            boolean hasRealCover = user_cover != null && !user_cover.isEmpty() && !"cover".equals(user_cover);
            if (hasRealCover) {
                ChatController fragment = holder.adapter.listener;
                ImageView cover = (ImageView) holder.binding.cover;
                // No load starts once the fragment's view is gone or the binding has no cover
                // view, and the cover then keeps its previous image.
                if (fragment.isViewAlive() && cover != null) {
                    com.bumptech.glide.RequestManager manager = fragment.cardPreloader.requestManager;
                    if (manager != null && !user_cover.isEmpty() && !"cover".equals(user_cover)) {
                        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) manager.load(user_cover)
                                .apply(PostImageLoader.options).error(2131231075)).placeholder(2131231076)).transition(PostImageLoader.fadeTransition).timeout(2000)).into(cover);
                    }
                }
            } else {
                ((ImageView) holder.binding.cover).setImageResource(holder.adapter.placeholderRes);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = CacheUtils.inflate(viewGroup, 2131493093, viewGroup, false);
        CardView cardView = (CardView) view;
        // i always holds the id being checked, so the exception names the first missing child.
        int i = R.id.avatar_image;
        Circle circle = (Circle) ViewBindings.findChildViewById(view, R.id.avatar_image);
        if (circle != null) {
            i = R.id.blue_verified;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.blue_verified);
            if (imageView != null) {
                i = R.id.card_cover;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.card_cover);
                if (imageView2 != null) {
                    i = R.id.card_verified;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, R.id.card_verified);
                    if (imageView3 != null) {
                        i = R.id.location_text;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.location_text);
                        if (textView != null) {
                            i = R.id.name_text;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.name_text);
                            if (textView2 != null) {
                                i = R.id.occupation_text;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.occupation_text);
                                if (textView3 != null) {
                                    i = R.id.status_text;
                                    // status_text must be present, but it is not kept in the
                                    // binding.
                                    if (ViewBindings.findChildViewById(view, R.id.status_text) != null) {
                                        return new UserViewHolder(this, new CardItemBinding(cardView, circle, imageView, imageView2, imageView3, textView, textView2, textView3));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required child view is missing; the message carries its resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolderBase) {
        ((UserViewHolder) viewHolderBase).itemView.setHasTransientState(false);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolderBase) {
        UserViewHolder holder = (UserViewHolder) viewHolderBase;
        // After clearing transient state, any cover load for this view is cancelled so a late
        // result can't paint into the reused card.
        holder.itemView.setHasTransientState(false);
        ChatController fragment = holder.adapter.listener;
        ImageView cover = (ImageView) holder.binding.cover;
        PostImageLoader loader = fragment.cardPreloader;
        if (loader != null && cover != null) {
            com.bumptech.glide.RequestManager manager = loader.requestManager;
            if (manager != null) {
                manager.clear(cover);
            }
        }
    }

    /**
     * Skips setVisibility when the view already has the target value; hidden views use GONE rather
     * than INVISIBLE.
     */
    public static void setViewVisible(View view, boolean z) {
        int targetVisibility = z ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != targetVisibility) {
            view.setVisibility(targetVisibility);
        }
    }
}
