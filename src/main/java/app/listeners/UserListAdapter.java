/*
 * Backs two different user lists with one RecyclerView adapter, switched by the mode fixed in the
 * constructor. Mode 0, the search list, wraps a list supplied by the caller. It binds
 * ProfileEditPresenter rows showing name, email, id and an avatar, and wires the row and
 * more-button clicks. Mode 1 owns its own list and uses stable ids derived from each user's uid.
 * It binds UserViewHolder cards and loads photos through the Glide RequestManager. Every create,
 * bind, recycle and detach callback branches on mode, and the recycle paths clear the tags, uid
 * and bound or closed flags set during binding so a reused holder carries no previous user's
 * state.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.users.GlideImageLoader;
import app.users.RefreshCallback;
import app.users.UserViewHolder;
import bindings.FlagUserItemBinding;
import app.bindings.CardItemBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ui.listeners.AppExecutors;

import com.chat.chinadating.Reports.UserSearchActivity;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RoundedImage;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public final class UserListAdapter extends RecyclerView.Adapter {
    /**
     * 0 for the search list, 1 for the card list; each switch handles one of these as its listed
     * case and sends any other value to the other mode.
     */
    public final int mode;
    /**
     * In mode 0 this is the caller's list itself, assigned by reference; in mode 1 it is a fresh
     * ArrayList created by the constructor.
     */
    public final List items;
    /**
     * Firestore in mode 0, handed to each new ProfileEditPresenter; the Glide RequestManager in
     * mode 1, used for photo loads.
     */
    public final Object source;
    /**
     * UserSearchActivity in mode 0, used for image loading and cleanup; RefreshCallback in mode 1,
     * whose owner receives bind errors.
     */
    public final Object host;

    public UserListAdapter(ArrayList arrayList, FirebaseFirestore firebaseFirestore, UserSearchActivity userSearchActivity) {
        this.mode = 0; // user search
        this.items = arrayList;
        this.source = firebaseFirestore;
        this.host = userSearchActivity;
    }

    public UserListAdapter(com.bumptech.glide.RequestManager requestManager, RefreshCallback refreshCallback) {
        this.mode = 1; // user recycler
        this.items = new ArrayList();
        this.source = requestManager;
        this.host = refreshCallback;
        // Stable ids let RecyclerView match cards across data changes by getItemId instead of by
        // position.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return this.items.size();
            default:
                return ((ArrayList) this.items).size();
        }
    }

    @Override
    public long getItemId(int i) {
        switch (this.mode) {
            case 1:
                // Folds the uid hash so its high 16 bits mix into the low ones; for example, a
                // hashCode of 0x12345 (74565) xor 0x1 gives 0x12344 (74564). Out-of-range
                // positions and users without a uid get -1, RecyclerView's NO_ID, so all such rows
                // share that value.
                long jHashCode = -1;
                UsersClass model = i >= 0 && i < ((ArrayList) this.items).size() ? (UsersClass) ((ArrayList) this.items).get(i) : null;
                if (model != null && model.getUser_uid() != null) {
                    // hashCode is widened to long first, so a negative hash is sign-extended
                    // before the unsigned shift.
                    long hash = model.getUser_uid().hashCode();
                    jHashCode = hash ^ (hash >>> 16);
                }
                return jHashCode;
            default:
                // Mode 0 has no stable ids and uses RecyclerView's default.
                return super.getItemId(i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder e0_2Var, int i) {
        switch (this.mode) {
            case 0:
                ProfileEditPresenter userSearchViewHolder = (ProfileEditPresenter) e0_2Var;
                // Only the upper bound is checked; a null user, binding or context skips binding
                // and leaves the row as it was.
                if (i < this.items.size()) {
                    UsersClass usersClass = (UsersClass) this.items.get(i);
                    if (usersClass != null && userSearchViewHolder.binding != null && userSearchViewHolder.context != null) {
                        // Clearing closed re-enables the click handlers that onViewRecycled
                        // disabled for this holder.
                        userSearchViewHolder.closed.set(false);
                        userSearchViewHolder.userUid = usersClass.getUser_uid();
                        userSearchViewHolder.itemView.setVisibility(0);
                        // The uid is kept on the holder for the click handlers and also set as the
                        // row view's tag.
                        userSearchViewHolder.itemView.setTag(userSearchViewHolder.userUid);
                        // Missing name, email or uid is shown as fixed fallback text instead of an
                        // empty field.
                        String user_name2 = usersClass.getUser_name() != null ? usersClass.getUser_name() : "Unknown User";
                        String user_email = usersClass.getUser_email() != null ? usersClass.getUser_email() : "No email";
                        String user_uid = usersClass.getUser_uid() != null ? usersClass.getUser_uid() : "No ID";
                        ((TextView) userSearchViewHolder.binding.nameText).setText(user_name2);
                        ((TextView) userSearchViewHolder.binding.emailText).setText(user_email);
                        ((TextView) userSearchViewHolder.binding.idText).setText("ID: " + user_uid);
                        String user_image = usersClass.getUser_image();
                        UserSearchActivity activity = userSearchViewHolder.activity;
                        // An image value counts as missing when it is empty or equals the literal
                        // thumb. The full image is tried first, then the thumbnail, then the
                        // activity's thumbnailCache keyed by uid.
                        if (TextUtils.isEmpty(user_image) || "thumb".equals(user_image)) {
                            user_image = usersClass.getUser_thumb();
                            if (TextUtils.isEmpty(user_image) || "thumb".equals(user_image)) {
                                // No usable image: try the cached avatar, otherwise show the placeholder
                                String uid = usersClass.getUser_uid();
                                Circle avatar = (Circle) userSearchViewHolder.binding.avatar;
                                // The cache lookup and the placeholder only happen while the
                                // activity reports resumed and both uid and avatar exist;
                                // otherwise the avatar is not touched.
                                if (!TextUtils.isEmpty(uid) && avatar != null && activity.resumed.get()) {
                                    String cachedImage = (String) activity.thumbnailCache.get(uid);
                                    if (!TextUtils.isEmpty(cachedImage)) {
                                        activity.loadImage(cachedImage, avatar);
                                    } else {
                                        avatar.setImageResource(2131231076);
                                    }
                                }
                            } else {
                                activity.loadImage(user_image, (Circle) userSearchViewHolder.binding.avatar);
                            }
                        } else {
                            activity.loadImage(user_image, (Circle) userSearchViewHolder.binding.avatar);
                        }
                        ((LinearLayout) userSearchViewHolder.binding.rowLayout).setOnClickListener(new UserActionClickListener(userSearchViewHolder, 0));
                        ((TextView) userSearchViewHolder.binding.moreButton).setOnClickListener(new UserActionClickListener(userSearchViewHolder, 1));
                    }
                }
                break;
            default:
                // Mode 1 binding clears the photo tag, uid and bound flag, then marks the card
                // bound before calling bind with the new user.
                UserViewHolder userViewHolder = (UserViewHolder) e0_2Var;
                UsersClass usersClass2 = i >= 0 && i < ((ArrayList) this.items).size() ? (UsersClass) ((ArrayList) this.items).get(i) : null;
                if (usersClass2 != null) {
                    try {
                        ((RoundedImage) userViewHolder.binding.photo).setTag(null);
                        userViewHolder.userUid = null;
                        userViewHolder.bound = false;
                        userViewHolder.bound = true;
                        userViewHolder.bind(usersClass2);
                        // Loads the photo through the shared RequestManager, then hands a kind 20
                        // UiTaskRunner for this holder and user to AppExecutors.instance.
                        GlideImageLoader.loadImage((com.bumptech.glide.RequestManager) this.source, usersClass2.getUser_image(), (RoundedImage) userViewHolder.binding.photo);
                        AppExecutors.instance.execute(new UiTaskRunner(20, userViewHolder, usersClass2), 2);
                    } catch (Exception e) {
                        // Any exception while binding goes to the RefreshCallback owner's
                        // showError instead of propagating out of onBindViewHolder.
                        RefreshCallback refreshCallback = (RefreshCallback) this.host;
                        refreshCallback.owner.showError("Bind error: " + e.getMessage());
                    }
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.mode) {
            case 0:
                // Mode 0 inflates the search row and checks each required child in turn; i always
                // holds the id being checked, so a missing view throws a NullPointerException
                // naming that resource.
                View viewE = util.CacheUtils.inflate(viewGroup, 2131492953, viewGroup, false);
                int i = 2131296454;
                TextView textView = (TextView) ViewBindings.findChildViewById(viewE, 2131296454);
                if (textView != null) {
                    i = 2131296758;
                    Circle circle = (Circle) ViewBindings.findChildViewById(viewE, 2131296758);
                    if (circle != null) {
                        LinearLayout linearLayout = (LinearLayout) viewE;
                        i = 2131297480;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(viewE, 2131297480);
                        if (textView2 != null) {
                            i = 2131297481;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(viewE, 2131297481);
                            if (textView3 != null) {
                                i = 2131297482;
                                TextView textView4 = (TextView) ViewBindings.findChildViewById(viewE, 2131297482);
                                if (textView4 != null) {
                                    i = 2131297484;
                                    // This child only has to exist; it is not passed to the
                                    // binding.
                                    if (((TextView) ViewBindings.findChildViewById(viewE, 2131297484)) != null) {
                                        // The root LinearLayout fills two argument positions of
                                        // the binding.
                                        FlagUserItemBinding binding = new FlagUserItemBinding(linearLayout, textView, circle, linearLayout, textView2, textView3, textView4);
                                        Object lock = ProfileEditPresenter.LOCK;
                                        return new ProfileEditPresenter(binding, (FirebaseFirestore) this.source, (UserSearchActivity) this.host);
                                    }
                                }
                            }
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(viewE.getResources().getResourceName(i)));
            default:
                // Mode 1 runs the same checks for the card layout; two of its children only have
                // to exist and are not kept in the CardItemBinding.
                View viewE2 = util.CacheUtils.inflate(viewGroup, 2131493097, viewGroup, false);
                int i2 = 2131296484;
                Circle circle2 = (Circle) ViewBindings.findChildViewById(viewE2, 2131296484);
                if (circle2 != null) {
                    i2 = 2131296720;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(viewE2, 2131296720);
                    if (imageView != null) {
                        i2 = 2131296759;
                        RoundedImage roundedImage = (RoundedImage) ViewBindings.findChildViewById(viewE2, 2131296759);
                        if (roundedImage != null) {
                            i2 = 2131296760;
                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(viewE2, 2131296760);
                            if (imageView2 != null) {
                                i2 = 2131297181;
                                if (ViewBindings.findChildViewById(viewE2, 2131297181) != null) {
                                    i2 = 2131297485;
                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(viewE2, 2131297485);
                                    if (textView5 != null) {
                                        i2 = 2131297486;
                                        TextView textView6 = (TextView) ViewBindings.findChildViewById(viewE2, 2131297486);
                                        if (textView6 != null) {
                                            i2 = 2131297487;
                                            if (((TextView) ViewBindings.findChildViewById(viewE2, 2131297487)) != null) {
                                                i2 = 2131297488;
                                                TextView textView7 = (TextView) ViewBindings.findChildViewById(viewE2, 2131297488);
                                                if (textView7 != null) {
                                                    return new UserViewHolder(new CardItemBinding((FrameLayout) viewE2, circle2, imageView, roundedImage, imageView2, textView5, textView6, textView7));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(viewE2.getResources().getResourceName(i2)));
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder e0_2Var) {
        switch (this.mode) {
            // Clears the same state that onViewRecycled clears, then returns true so RecyclerView
            // recycles the card even though its view still has transient state.
            case 1:
                UserViewHolder userViewHolder = (UserViewHolder) e0_2Var;
                ((RoundedImage) userViewHolder.binding.photo).setTag(null);
                userViewHolder.userUid = null;
                userViewHolder.bound = false;
                userViewHolder.itemView.setTag(null);
                return true;
            default:
                // Mode 0 keeps RecyclerView's default decision.
                return super.onFailedToRecycleView(e0_2Var);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder e0_2Var) {
        switch (this.mode) {
            case 1:
                ((UserViewHolder) e0_2Var).bound = false;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder e0_2Var) {
        switch (this.mode) {
            case 0:
                ProfileEditPresenter userSearchViewHolder = (ProfileEditPresenter) e0_2Var;
                // Setting closed makes UserActionClickListener ignore clicks that reach this
                // holder after recycling, until the next bind clears it.
                userSearchViewHolder.closed.set(true);
                userSearchViewHolder.userUid = null;
                if (userSearchViewHolder.binding != null && userSearchViewHolder.activity != null) {
                    // Pending Glide loads on the avatar are cancelled before its drawable, tag and
                    // click listeners are cleared; any exception here is swallowed so recycling
                    // continues.
                    try {
                        Circle avatar = (Circle) userSearchViewHolder.binding.avatar;
                        if (avatar != null) {
                            userSearchViewHolder.activity.glideManager.clear(avatar);
                        }
                        ((Circle) userSearchViewHolder.binding.avatar).setImageDrawable(null);
                        ((Circle) userSearchViewHolder.binding.avatar).setTag(null);
                        ((LinearLayout) userSearchViewHolder.binding.rowLayout).setOnClickListener(null);
                        ((TextView) userSearchViewHolder.binding.moreButton).setOnClickListener(null);
                    } catch (Exception unused) {
                        // cleanup failures are ignored
                    }
                }
                // The host activity's Glide manager is also cleared for the child found by the
                // same id the avatar was looked up by in onCreateViewHolder, this time through the
                // item view.
                UserSearchActivity userSearchActivity = (UserSearchActivity) this.host;
                if (userSearchActivity != null) {
                    ImageView imageView = (ImageView) userSearchViewHolder.itemView.findViewById(2131296758);
                    if (imageView != null) {
                        userSearchActivity.glideManager.clear(imageView);
                    }
                }
                break;
            default:
                // Mode 1 drops the photo tag, uid, bound flag and item tag so a recycled card
                // keeps nothing from its last user.
                UserViewHolder userViewHolder = (UserViewHolder) e0_2Var;
                ((RoundedImage) userViewHolder.binding.photo).setTag(null);
                userViewHolder.userUid = null;
                userViewHolder.bound = false;
                userViewHolder.bound = false;
                userViewHolder.itemView.setTag(null);
                break;
        }
    }
}
