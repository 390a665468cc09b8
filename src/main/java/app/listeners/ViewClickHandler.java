/*
 * One click listener shared by many screens, where kind picks the branch and target is cast to
 * that branch's type. Kinds 0, 1 and 3 open options menus anchored on a view holder's button.
 * Kinds 2, 9 and 17 request a user profile through ProfileRepository, each with its own callback.
 * Other kinds save a resolved location, send a password reset email, open the chat or subscription
 * screen, or move a ViewPager. Most remaining branches only finish their activity, and kinds above
 * 11 go through a second switch.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Blocks.BlocksActivity;
import com.chat.chinadating.Donators.DonatorsActivity;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Favorite.FavoritesActivity;
import com.chat.chinadating.Legals.PolicyActivity;
import com.chat.chinadating.Legals.TermsActivity;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Message.FullImageActivity;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.R;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.PrivacyActivity;
import com.chat.chinadating.Slider.SliderActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.chat.chinadating.Start.ResetActivity;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.chat.chinadating.java.DotsIndicator;
import com.google.firebase.auth.FirebaseAuth;

import actions.ActionCallback;
import app.chat.ChatViewHolder;
import startup.LoadingHelper;
import app.matches.tasks.UsersAdapter;
import app.profile.tasks.ProfileRepository;
/* Library code (imports used only by the library code below): out of the build, see README.
import authtasks.ActionSettings;
import authtasks.EmailRequest;
import options.SettingsBuilder;
*/
import callbacks.CacheListener;

import java.util.HashMap;

public final class ViewClickHandler implements View.OnClickListener {
    /**
     * Must match the type of target; a mismatch fails with ClassCastException when the view is
     * clicked.
     */
    public final int kind;
    public final Object target;

    public ViewClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ReportedCommentViewHolder holder = (ReportedCommentViewHolder) this.target;
                // A holder whose comment is gone shows no menu.
                if (holder.deleted) return;
                Context ctx = holder.context;
                if (holder.deleted) return;
                try {
                    // This branch needs the appcompat PopupMenu because CommentMenuListener
                    // implements the appcompat OnMenuItemClickListener; kinds 1 and 3 use the
                    // framework PopupMenu.
                    androidx.appcompat.widget.PopupMenu wrapper = new androidx.appcompat.widget.PopupMenu(ctx, holder.binding.button);
                    wrapper.getMenuInflater().inflate(R.menu.menu_comments_report, wrapper.getMenu());
                    wrapper.setOnMenuItemClickListener(new CommentMenuListener(holder));
                    /* Library code (appcompat, inlined body of PopupMenu.show): out of the build, see README.
                    menu.PopupMenuHelper panel = (menu.PopupMenuHelper) wrapper.helper;
                    if (!panel.isShowing()) {
                        if (panel.anchorView == null)
                            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                        panel.show(0, 0, false, false);
                    }
                    */
                    wrapper.show();
                } catch (Exception e) {
                    // Any exception while building or showing the menu becomes a short toast
                    // instead of reaching the caller.
                    Toast.makeText(ctx, "Unable to show options menu", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                PostViewHolder holder = (PostViewHolder) this.target;
                if (holder.busy) return;
                Context ctx = holder.context;
                try {
                    PopupMenu popup = new PopupMenu(ctx, holder.binding.openButton);
                    popup.getMenuInflater().inflate(R.menu.menu_post, popup.getMenu());
                    // PostMenuItemListener mode 0 handles post menus here, and mode 1 handles
                    // support menus in kind 3, each on the holder that opened the menu.
                    popup.setOnMenuItemClickListener(new PostMenuItemListener(holder, 0));
                    popup.show();
                } catch (Exception e) {
                    Toast.makeText(ctx, "Unable to show options menu", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                UserViewHolder holder = (UserViewHolder) this.target;
                // Uses the last user id bound to the holder, and UserLookupCallback receives the
                // outcome.
                ProfileRepository.getInstance(holder.context).requestProfile(holder.lastUserId, new UserLookupCallback(holder));
                return;
            }
            case 3: {
                SupportViewHolder holder = (SupportViewHolder) this.target;
                // A recycled holder ignores the click, so a stale row opens no menu.
                if (holder.recycled) return;
                Context ctx = holder.context;
                try {
                    PopupMenu popup = new PopupMenu(ctx, (TextView) holder.binding.c);
                    popup.getMenuInflater().inflate(R.menu.menu_support, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PostMenuItemListener(holder, 1));
                    popup.show();
                } catch (Exception e) {
                    Toast.makeText(ctx, "Unable to show options menu", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                Intent newIntent = NotificationActivity.launchIntent;
                NotificationActivity act = (NotificationActivity) this.target;
                // Closes the notification screen and returns to the activity below it on the back
                // stack.
                act.finish();
                return;
            }
            case 5: {
                int[] configIds = PrivacyActivity.switchViewIds;
                PrivacyActivity act = (PrivacyActivity) this.target;
                // Closes the privacy screen the same way.
                act.finish();
                return;
            }
            case 6: {
                int pos = SliderActivity.DEFAULT_POSITION;
                SliderActivity act = (SliderActivity) this.target;
                act.finish();
                return;
            }
            case 7: {
                LocationActivity act = (LocationActivity) this.target;
                LoadingHelper loc = act.loadingHelper;
                // Until a location has been resolved, a click starts a lookup instead of saving
                // anything.
                if (loc.resolved == false) {
                    act.requestLocation(false);
                } else if (act.currentUser == null) {
                    // With no signed-in user, the helper is reset and nothing is written.
                    loc.reset();
                    act.showToast("User not authenticated");
                } else {
                    // Seven user fields go into one update; show_location also gets the country
                    // name, and latitude and longitude are stored as strings, so 31.23 becomes
                    // "31.23".
                    HashMap<String, Object> updates = new HashMap();
                    updates.put("user_city", loc.locality);
                    updates.put("user_state", loc.adminArea);
                    updates.put("user_country", loc.countryName);
                    updates.put("user_location", loc.addressLine);
                    updates.put("show_location", loc.countryName);
                    updates.put("user_latitude", String.valueOf(loc.latitude));
                    updates.put("user_longitude", String.valueOf(loc.longitude));

                    // Firestore update changes only the listed fields and fails if users/{uid}
                    // does not exist; CompleteHandler kind 1 gets the map together with the
                    // outcome.
                    act.firestore.collection("users")
                            .document(act.currentUser.getUid())
                            .update(updates)
                            .addOnCompleteListener(new CompleteHandler(1, act, updates));
                }
                return;
            }
            case 8: {
                ResetActivity act = (ResetActivity) this.target;
                // Whitespace is trimmed first, so an input of only spaces counts as empty.
                String emailText = ((EditText) act.binding.emailInput).getText().toString().trim();

                if (TextUtils.isEmpty(emailText)) {
                    // The message is a string resource referenced by its raw id.
                    Toast.makeText(act, 2131886762, Toast.LENGTH_SHORT).show();
                } else {
                    // The reset email goes to the trimmed address, and DisposableRemover kind 3
                    // handles completion on the activity.
                    FirebaseAuth auth = act.auth;
                    /* Library code (firebase-auth, inlined body of FirebaseAuth.sendPasswordResetEmail): out of the build, see README.
                    com.google.android.gms.common.internal.K_2.e(emailText);
                    com.google.android.gms.common.internal.K_2.e(emailText);
                    ActionSettings builder = new ActionSettings(new SettingsBuilder(9));
                    builder.requestType = 1;
                    EmailRequest request = new EmailRequest(auth, emailText, builder, 1);
                    */
                    auth.sendPasswordResetEmail(emailText).addOnCompleteListener(new DisposableRemover(act, 3));
                }
                return;
            }
            case 9: {
                app.matches.tasks.UserViewHolder holder = (app.matches.tasks.UserViewHolder) this.target;
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has no
                // current position, and the click is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == -1) return;
                UsersAdapter adapter = holder.adapter;
                // The size check stops a click on a row of a list that has since shrunk from
                // reading past its end.
                if (pos >= adapter.items.size()) return;
                UsersClass item = (UsersClass) adapter.items.get(pos);
                if (item != null) {
                    // The context comes from the adapter's listener, and AdapterCallback kind 11
                    // receives the profile.
                    ProfileRepository.getInstance(adapter.listener.requireContext())
                            .requestProfile(item.getUser_uid(), new AdapterCallback(adapter, 11));
                }
                return;
            }
            case 10: {
                int flags = VisitorsActivity.HIGHLIGHT_COLOR;
                VisitorsActivity act = (VisitorsActivity) this.target;
                // The visitors screen closes without passing any result.
                act.finish();
                return;
            }
            case 11: {
                Activity act = (Activity) this.target;
                // Any Activity can be the target here; SubscriptionActivity opens on top, and the
                // current screen stays in place.
                Intent intent = new Intent(act, SubscriptionActivity.class);
                act.startActivity(intent);
                return;
            }
            default:
                // Kinds 12 and up are handled here; any kind with no case, including a negative
                // one, reaches the default at the end.
                switch (this.kind) {
                    case 12: {
                        int spacing = DotsIndicator.DOT_COLOR;
                        DotsIndicator di = (DotsIndicator) this.target;
                        // Each dot's view id is its page index; with 3 pages, a dot with id 2
                        // selects page 2, and an id of 3 or more is ignored.
                        int id = v.getId();
                        ViewPager pager = di.viewPager;
                        // Nothing happens while the pager or its adapter is missing.
                        if (pager != null && pager.getAdapter() != null && id < di.viewPager.getAdapter().getCount()) {
                            di.viewPager.setCurrentItem(id);
                        }
                        return;
                    }
                    /* Library code (material, MaterialDatePicker toggle): out of the build, see README.
                    case 13:
                        ((com.google.android.material.datepicker.k_2) this.target).r();
                        throw null;
                    */
                    case 14: {
                        int color = BlocksActivity.activeColor;
                        BlocksActivity act = (BlocksActivity) this.target;
                        // Closes the blocks screen.
                        act.finish();
                        return;
                    }
                    case 15: {
                        ChatViewHolder holder = (ChatViewHolder) this.target;
                        // The chat screen opens only when the holder has a receiver id, which is
                        // passed as the "user_sender" extra.
                        if (holder.receiverId != null) {
                            View item = holder.itemView;
                            Context ctx = item.getContext();
                            Intent intent = new Intent(ctx, MessageActivity.class);
                            intent.putExtra("user_sender", holder.receiverId);
                            item.getContext().startActivity(intent);
                        }
                        return;
                    }
                    case 16: {
                        int flags = DonatorsActivity.HIGHLIGHT_START_COLOR;
                        DonatorsActivity act = (DonatorsActivity) this.target;
                        act.finish();
                        return;
                    }
                    case 17: {
                        app.tasks.UserViewHolder task = (app.tasks.UserViewHolder) this.target;
                        String userId = task.userId;
                        // An empty user id or a recycled holder stops the lookup, and a non-empty
                        // message is posted to the main thread through ActionCallback kind 23.
                        if (TextUtils.isEmpty(userId) || task.recycled.get()) {
                            String msg = task.context.getString(2131886397);
                            // recycled is read again so that no message is posted for a holder
                            // recycled after the first check.
                            if (!TextUtils.isEmpty(msg) && !task.recycled.get())
                                app.tasks.UserViewHolder.mainHandler.post(new ActionCallback(23, task, msg));
                            return;
                        }
                        // CacheListener kind 11 receives the profile for this holder.
                        ProfileRepository.getInstance(task.context).requestProfile(userId,
                                new CacheListener(task, 11));
                        return;
                    }
                    case 18: {
                        int flags = FavoritesActivity.HIGHLIGHT_START_COLOR;
                        FavoritesActivity act = (FavoritesActivity) this.target;
                        // Closes the favorites screen.
                        act.finish();
                        return;
                    }
                    case 19: {
                        int val = PolicyActivity.NO_VALUE;
                        PolicyActivity act = (PolicyActivity) this.target;
                        act.finish();
                        return;
                    }
                    case 20: {
                        int flags = TermsActivity.NO_VALUE;
                        TermsActivity act = (TermsActivity) this.target;
                        act.finish();
                        return;
                    }
                    case 21: {
                        int color = LikesActivity.startColor;
                        LikesActivity act = (LikesActivity) this.target;
                        act.finish();
                        return;
                    }
                    case 22: {
                        int color = LovesActivity.highlightColor;
                        LovesActivity act = (LovesActivity) this.target;
                        act.finish();
                        return;
                    }
                    case 23: {
                        int color = MatchesActivity.startColor;
                        MatchesActivity act = (MatchesActivity) this.target;
                        // Closes the matches screen.
                        act.finish();
                        return;
                    }
                    /* Library code (material, TextInputLayout end-icon delegates): out of the build, see README.
                    case 24: {
                        fields.ClearableField cf = (fields.ClearableField) this.target;
                        if (cf.input != null) {
                            Editable text = cf.input.getText();
                            if (text != null) text.clear();
                            cf.refresh();
                        }
                        return;
                    }
                    case 25:
                        ((fields.ClickState) this.target).apply();
                        return;
                    case 26: {
                        fields.PasswordToggle toggle = (fields.PasswordToggle) this.target;
                        TextView editText = toggle.field;
                        if (editText != null) {
                            int cursor = editText.getSelectionEnd();
                            TextView field = toggle.field;
                            if (field != null && field.getTransformationMethod() instanceof PasswordTransformationMethod) {
                                toggle.field.setTransformationMethod(null);
                            } else {
                                toggle.field.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            }
                            if (cursor >= 0) toggle.field.setSelection(cursor);
                            toggle.refresh();
                        }
                        return;
                    }
                    */
                    case 27: {
                        int flags = FullImageActivity.NO_FLAGS;
                        FullImageActivity act = (FullImageActivity) this.target;
                        act.finish();
                        return;
                    }
                    case 28: {
                        int color = NopesActivity.highlightColor;
                        NopesActivity act = (NopesActivity) this.target;
                        // Closes the nopes screen.
                        act.finish();
                        return;
                    }
                    default: {
                        int max = CommentsActivity.TAG;
                        CommentsActivity act = (CommentsActivity) this.target;
                        // Every kind with no case of its own ends here, so the target must be a
                        // CommentsActivity or the cast fails.
                        act.finish();
                        return;
                    }
                }
        }
    }
}
