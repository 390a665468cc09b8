/*
 * Runs one of several deferred tasks on a target object, chosen by the int kind given with the
 * target in the constructor. The target is cast to the type that kind expects, so a mismatched
 * pair throws ClassCastException when run. Several kinds only tell a repository or pager to flush
 * or save its cursors. Others fetch the subscription profile, build the main screen's tabs, replay
 * cached message entries, request a layout, rebind post counts, or clear a profile cache and
 * reload it.
 */
package app.tasks;

import app.chat.handlers.CallbackOwner;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.ui.DelegatingCallback;
import app.posts.LikeState;
import app.posts.PostViewHolder;
import app.chat.messages.MessageCache;
import app.chat.messages.MessageSendCallback;
import app.listeners2.MainPagerAdapter;
import app.profile.tasks.CacheFileReader;
import app.profile.tasks.ProfileRepository;

import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Favorite.FavoritesStore;
import com.chat.chinadating.Likes.LikesPageRepository;
import com.chat.chinadating.Loves.LovesRepository;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Matches.MatchesPager;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.Message.StableLinearLayoutManager;
import com.chat.chinadating.Nopes.NopesRepository;
import com.chat.chinadating.Posts.CommentsRepository;
import com.chat.chinadating.Posts.UserPostsRepository;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/* Library code (imports used only by the library code below): out of the build, see README.
import t3.j_2;
*/
import androidx.appcompat.content.res.AppCompatResources;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the switch branch in run; any value without its own case, including any above 15,
     * falls to the default branch, which casts the target to ProfileRepository.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
                // The toast and profile fetch happen only while the activity's isAlive flag is
                // true; otherwise the task does nothing.
                if (subscriptionActivity.isAlive.get()) {
                    Toast.makeText(subscriptionActivity, 2131886994, 0).show();
                    subscriptionActivity.fetchUserProfile();
                    return;
                }
                return;
            }
            case 1:
                ((FavoritesStore) this.target).flushCursors();
                return;
            /* LIBRARY CODE (material SideSheetBehavior.StateSettlingTracker, merged here by R8; not in material 1.4.0):
               out of the build, see README
            case 2: {
                Y2.d_2 settleTask = (Y2.d_2) this.target;
                settleTask.b = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleTask.e;
                Z.d_2 dragHelper = sideSheetBehavior.i;
                if (dragHelper == null || !dragHelper.f()) {
                    if (sideSheetBehavior.h_2 == 2) {
                        sideSheetBehavior.s(settleTask.c);
                        return;
                    }
                    return;
                }
                settleTask.b(settleTask.c);
                return;
            }
            */
            case 3:
                ((LikesPageRepository) this.target).flushCursors();
                return;
            case 4:
                ((LovesRepository) this.target).saveCursors();
                return;
            case 5: {
                MainActivity mainActivity = (MainActivity) this.target;
                CallbackOwner callbackOwner = mainActivity.binding;
                // The whole tab setup is skipped when the binding is null; throughout, binding.d
                // is used as the TabLayout and binding.c as the ViewPager.
                if (callbackOwner != null) {
                    ((TabLayout) callbackOwner.d).setTabGravity(0);
                    ((ViewPager) mainActivity.binding.c).setOffscreenPageLimit(4);
                    ((ViewPager) mainActivity.binding.c).setAdapter(new MainPagerAdapter(mainActivity.getSupportFragmentManager()));
                    // Builds five tabs, taking text from EMPTY_STRINGS and icon ids from ICON_IDS
                    // at the same index, so both arrays need at least five entries.
                    for (int i = 0; i < 5; i++) {
                        TabLayout.Tab tab = ((TabLayout) mainActivity.binding.d).newTab();
                        String str = MainActivity.EMPTY_STRINGS[i];
                        /* Library code (material, inlined body of TabLayout.Tab.setText): out of the build, see README.
                        if (TextUtils.isEmpty(tab.c) && !TextUtils.isEmpty(str)) {
                            tab.g.setContentDescription(str);
                        }
                        tab.b = str;
                        j_2 tabView = tab.g;
                        if (tabView != null) {
                            tabView.e();
                        }
                        */
                        tab.setText(str);
                        // A missing icon raises Resources.NotFoundException, which is swallowed,
                        // so the tab is still added without an icon; the IllegalArgumentException
                        // from the parent check is not caught here.
                        try {
                            int i2 = MainActivity.ICON_IDS[i];
                            View view = tab.parent;
                            if (view == null) {
                                throw new IllegalArgumentException("Tab not attached to a TabLayout");
                            }
                            tab.setIcon(AppCompatResources.getDrawable(view.getContext(), i2));
                            /* Library code (material, inlined body of TabLayout.Tab.setIcon): out of the build, see README.
                            TabLayout tabLayout = tab.f;
                            if (tabLayout.D == 1 || tabLayout.G_3 == 2) {
                                tabLayout.m(true);
                            }
                            tabView = tab.g;
                            if (tabView != null) {
                                tabView.e();
                            }
                            */
                        } catch (Resources.NotFoundException unused) {
                        }
                        TabLayout tabLayout2 = (TabLayout) mainActivity.binding.d;
                        // Only the first tab added is passed true for selection, because
                        // getTabCount is zero just for that tab.
                        tabLayout2.addTab(tab, tabLayout2.getTabCount() == 0);
                        // The tab at index 2 gets a different tint from the other four; it is also
                        // the tab selected at the end of setup.
                        mainActivity.tintIcon(tab, i == 2 ? 2131099720 : 2131099734);
                    }
                    TabLayout tabLayout3 = (TabLayout) mainActivity.binding.d;
                    app.listeners2.TabSelectionListener tabSelectionListener = new app.listeners2.TabSelectionListener(mainActivity, 0);
                    /* Library code (material, inlined body of TabLayout.addOnTabSelectedListener): out of the build, see README.
                    ArrayList arrayList = tabLayout3.P;
                    if (!arrayList.contains(tabSelectionListener)) {
                        arrayList.add(tabSelectionListener);
                    }
                    */
                    tabLayout3.addOnTabSelectedListener(tabSelectionListener);
                    CallbackOwner callbackOwner2 = mainActivity.binding;
                    ((ViewPager) callbackOwner2.c).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) callbackOwner2.d));
                    // Selects index 2 in place of the first tab chosen earlier; if getTabAt
                    // returns null, no tab is selected beyond that first one.
                    TabLayout.Tab selectedTab = ((TabLayout) mainActivity.binding.d).getTabAt(2);
                    if (selectedTab != null) {
                        TabLayout tabLayout4 = selectedTab.parent;
                        if (tabLayout4 == null) {
                            throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        }
                        selectedTab.select();
                        return;
                    }
                    return;
                }
                return;
            }
            case 6:
                ((MatchesPager) this.target).flushCursors();
                return;
            /* LIBRARY CODE (material text-field end-icon delegates, merged here by R8): out of the build, see README
            case 7:
                ((u3.d_2) this.target).t(true);
                return;
            case 8: {
                i_2 clickState = (i_2) this.target;
                boolean isPopupShowing = clickState.h_2.isPopupShowing();
                clickState.t(isPopupShowing);
                clickState.m = isPopupShowing;
                return;
            }
            */
            case 9: {
                MessageCache messageCache = (MessageCache) this.target;
                // Replays each cached entry whose stored offset is zero or more and passes that
                // offset and its string key; entries with a negative offset are skipped.
                for (Map.Entry entry : messageCache.offsetIndex.entrySet()) {
                    if (((Integer) entry.getValue()).intValue() >= 0) {
                        messageCache.readEntry((Integer) entry.getValue(), (String) entry.getKey());
                    }
                }
                return;
            }
            case 10: {
                MessageSendCallback messageSendCallback = (MessageSendCallback) this.target;
                String str2 = MessageActivity.activeChatUser;
                messageSendCallback.activity.showToastResource(2131886386);
                return;
            }
            case 11: {
                StableLinearLayoutManager stableLinearLayoutManager = (StableLinearLayoutManager) this.target;
                // The retry flag is cleared whether or not a layout follows; requestLayout is
                // called only when recyclerView2 is non-null.
                stableLinearLayoutManager.layoutRetried = false;
                if (stableLinearLayoutManager.recyclerView2 != null) {
                    stableLinearLayoutManager.requestLayout();
                    return;
                }
                return;
            }
            case 12:
                ((NopesRepository) this.target).saveCursors();
                return;
            case 13:
                ((CommentsRepository) this.target).persistCursors();
                return;
            case 14: {
                // The target here is a DelegatingCallback whose own target must be a
                // PostViewHolder; the holder is rebound with the like count, liked flag and total
                // stored in its likeState.
                PostViewHolder postViewHolder = (PostViewHolder) ((DelegatingCallback) this.target).target;
                LikeState counts = postViewHolder.likeState;
                postViewHolder.bindCounts(counts.likeCount, counts.liked, counts.total);
                return;
            }
            case 15:
                ((UserPostsRepository) this.target).saveCursors();
                return;
            default: {
                ProfileRepository profileRepository = (ProfileRepository) this.target;
                // The cache directory is cleared first, then the profile for the stored userId is
                // reloaded with a null second argument; with no userId, only the clear happens.
                CacheFileReader.clearCache((File) profileRepository.cacheDir);
                String str3 = (String) profileRepository.userId;
                if (str3 != null) {
                    profileRepository.loadProfile(str3, null);
                    return;
                }
                return;
            }
        }
    }

    public ActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
