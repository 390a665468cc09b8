/*
 * Steps that build the SettingsFragment menu, the kind selecting each step. Kind 0 stores 96
 * density-scaled pixels in loadState and records the signed-in user id, then posts kind 2 to
 * AppExecutors.instance. Kind 2 binds the menu once per fragment: header click listeners, the
 * navigation rows and the footer row. For a known user it then starts an ad-config load whose
 * callback is a kind-3 task. Kind 3, handled by the default branch, posts kind 1. Kind 1 shows or
 * hides rows according to the loader's primary and secondary flags. Each step runs asynchronously,
 * so it first checks that the fragment is still added and has a binding.
 */
package app.profile.tasks;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.Blocks.BlocksActivity;
import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Favorite.FavoritesActivity;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Posts.UserPostsActivity;
import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Settings.PrivacyActivity;
import com.chat.chinadating.Settings.SettingsActivity;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.ExecutorService;

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.AppExecutors;
import com.google.firebase.auth.FirebaseUser;
import binding.ActivityBinding;
import binding.ActivitySettingsBinding;
import layouts.ActivityCommentsBinding;

public final class ProfileMenuTask implements Runnable {
    public final int kind;
    public final SettingsFragment fragment;
    public ProfileMenuTask(SettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    @Override
    public void run() {
        SettingsFragment frag;

        switch (kind) {
            case 0:
                frag = this.fragment;
                // The task runs later than it was posted, so a detached fragment or a null context
                // makes this step do nothing.
                if (frag.isAdded()) {
                    Context context = frag.getContext();
                    if (context != null) {
                        if (frag.loadState == 0) {
                            // Computed only while loadState is still 0. A density of 2.0 gives
                            // 192, and the cast truncates any fraction.
                            frag.loadState = (int) (context.getResources().getDisplayMetrics().density * 96.0F);
                        }

                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        // A signed-out user leaves this null, which makes kind 2 skip the
                        // ad-config load.
                        frag.profile.userId = user != null ? user.getUid() : null;
                        AppExecutors.instance.post(new ProfileMenuTask(frag, 2));
                    }
                }
                return;
            case 1:
                frag = this.fragment;
                if (frag.isAdded()) {
                    final SettingsFragment f = frag;
                    ActivityBinding b = frag.binding;
                    if (b != null && f.isAdded()) {
                        ExecutorService adExecutor = AdLoader.executor;
                        AdLoader loader = AdConfigHolder.loader;
                        boolean primary = loader.isPrimaryEnabled();
                        boolean secondary = loader.isSecondaryEnabled();
                        // 0 is VISIBLE and 8 is GONE. The loves, nopes, blocks and posts rows
                        // follow the primary flag only.
                        int vis = primary ? 0 : 8;
                        ((LinearLayout) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b.rows).lovesRow).rowLayout).setVisibility(vis);
                        ((LinearLayout) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b.rows).nopesRow).rowLayout).setVisibility(vis);
                        ((LinearLayout) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b.rows).blocksRow).rowLayout).setVisibility(vis);
                        ((LinearLayout) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b.rows).postsRow).rowLayout).setVisibility(vis);
                        ((LinearLayout) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b.rows).searchRow).rowLayout).setVisibility((primary || secondary) ? 0 : 8);
                    }
                }
                return;
            case 2:
                frag = this.fragment;
                if (frag.isAdded()) {
                    final SettingsFragment f = frag;
                    ActivityBinding b = frag.binding;
                    // Bind the menu only once
                    if (b != null && f.loaded.compareAndSet(false, true)) {
                        // One kind-0 listener instance is shared by the title and the subtitle.
                        ActionClickListener listener = new ActionClickListener(f, 0);
                        final SettingsFragment f2 = f;
                        ActivityBinding b2 = f.binding;
                        if (b2 == null) {
                            return;
                        }
                        if (f2.isAdded()) {
                            Button loginButton = (Button) b2.loginButton;
                            ActionClickListener goLogin = new ActionClickListener(f2, 1);

                            loginButton.setOnClickListener(goLogin);
                            ((TextView) b2.subtitleView).setOnClickListener(listener);
                            ((TextView) b2.titleView).setOnClickListener(listener);
                            ((ImageView) b2.imageButton).setOnClickListener(new ActionClickListener(f2, 2));
                            // Each call passes a row binding, three resource values and the
                            // activity class for that row. The posts and search rows pass the same
                            // value twice.
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).matchesRow, 2131230969, 2131886678, 2131886840, MatchesActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).favoritesRow, 2131230959, 2131886675, 2131887092, FavoritesActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).likesRow, 2131230964, 2131887128, 2131886743, LikesActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).visitorsRow, 2131230982, 2131887133, 2131886473, VisitorsActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).lovesRow, 2131230966, 2131886677, 2131887093, LovesActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).nopesRow, 2131230970, 2131886679, 2131887094, NopesActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).blocksRow, 2131230954, 2131886674, 2131887091, BlocksActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).postsRow, 2131230973, 2131886680, 2131886680, UserPostsActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).searchRow, 2131230976, 2131887088, 2131887088, SearchActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).settingsRow, 2131230953, 2131886801, 2131886798, SettingsActivity.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).accountRow, 2131230977, 2131886115, 2131886293, AccountSettings.class);
                            f2.bindRow((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).privacyRow, 2131230974, 2131886792, 2131886274, PrivacyActivity.class);
                            ((ImageView) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).footerRow).icon).setImageResource(2131230980);
                            ((TextView) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).footerRow).titleView).setText(2131886482);
                            ((TextView) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).footerRow).subtitleView).setText(2131886684);
                            ((LinearLayout) ((ActivityCommentsBinding) ((ActivitySettingsBinding) b2.rows).footerRow).rowLayout).setOnClickListener(new ActionClickListener(f2, 3));
                            // The ad-config load is requested only for a known user and while the
                            // fragment is attached with a context.
                            if (f2.profile.userId != null && f2.isAdded()) {
                                Context context = f2.getContext();
                                if (context != null) {
                                    ExecutorService adExecutor = AdLoader.executor;
                                    AdLoader loader = AdConfigHolder.loader;
                                    // The kind-3 callback reposts kind 1, so row visibility is
                                    // updated after the loader has its flags.
                                    loader.load(context, null, f2.profile.userId, new ProfileMenuTask(f2, 3));
                                }
                            }
                        }
                    }
                }
                return;
            default:
                frag = this.fragment;
                // Any kind above 2 reposts kind 1 rather than changing the views directly.
                AppExecutors.instance.post(new ProfileMenuTask(frag, 1));
        }
    }
}
