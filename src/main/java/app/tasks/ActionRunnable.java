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
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import t3.h;
import t3.j_2;

import u3.i_2;

public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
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
            case 3:
                ((LikesPageRepository) this.target).flushCursors();
                return;
            case 4:
                ((LovesRepository) this.target).saveCursors();
                return;
            case 5: {
                MainActivity mainActivity = (MainActivity) this.target;
                CallbackOwner callbackOwner = mainActivity.binding;
                if (callbackOwner != null) {
                    ((TabLayout) callbackOwner.d).setTabGravity(0);
                    ((ViewPager) mainActivity.binding.c).setOffscreenPageLimit(4);
                    ((ViewPager) mainActivity.binding.c).setAdapter(new MainPagerAdapter(mainActivity.w()));
                    for (int i = 0; i < 5; i++) {
                        t3.g_2 tab = ((TabLayout) mainActivity.binding.d).g();
                        String str = MainActivity.EMPTY_STRINGS[i];
                        if (TextUtils.isEmpty(tab.c) && !TextUtils.isEmpty(str)) {
                            tab.g.setContentDescription(str);
                        }
                        tab.b = str;
                        j_2 tabView = tab.g;
                        if (tabView != null) {
                            tabView.e();
                        }
                        try {
                            int i2 = MainActivity.ICON_IDS[i];
                            View view = tab.f;
                            if (view == null) {
                                throw new IllegalArgumentException("Tab not attached to a TabLayout");
                            }
                            tab.a = com.bumptech.glide.d_2.n(view.getContext(), i2);
                            TabLayout tabLayout = tab.f;
                            if (tabLayout.D == 1 || tabLayout.G_3 == 2) {
                                tabLayout.m(true);
                            }
                            tabView = tab.g;
                            if (tabView != null) {
                                tabView.e();
                            }
                        } catch (Resources.NotFoundException unused) {
                        }
                        TabLayout tabLayout2 = (TabLayout) mainActivity.binding.d;
                        tabLayout2.a(tab, tabLayout2.b.isEmpty());
                        mainActivity.tintIcon(tab, i == 2 ? 2131099720 : 2131099734);
                    }
                    TabLayout tabLayout3 = (TabLayout) mainActivity.binding.d;
                    app.listeners2.TabSelectionListener tabSelectionListener = new app.listeners2.TabSelectionListener(mainActivity, 0);
                    ArrayList arrayList = tabLayout3.P;
                    if (!arrayList.contains(tabSelectionListener)) {
                        arrayList.add(tabSelectionListener);
                    }
                    CallbackOwner callbackOwner2 = mainActivity.binding;
                    ((ViewPager) callbackOwner2.c).b(new h((TabLayout) callbackOwner2.d));
                    t3.g_2 selectedTab = ((TabLayout) mainActivity.binding.d).f(2);
                    if (selectedTab != null) {
                        TabLayout tabLayout4 = selectedTab.f;
                        if (tabLayout4 == null) {
                            throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        }
                        tabLayout4.i(selectedTab, true);
                        return;
                    }
                    return;
                }
                return;
            }
            case 6:
                ((MatchesPager) this.target).flushCursors();
                return;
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
            case 9: {
                MessageCache messageCache = (MessageCache) this.target;
                for (Map.Entry entry : (Set<Map.Entry>) messageCache.offsetIndex.entrySet()) {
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
                stableLinearLayoutManager.layoutRetried = false;
                if (stableLinearLayoutManager.recyclerView != null) {
                    stableLinearLayoutManager.m0();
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
                PostViewHolder postViewHolder = (PostViewHolder) ((DelegatingCallback) this.target).target;
                LikeState counts = postViewHolder.likeState;
                postViewHolder.bindCounts(counts.likes, counts.magicLikes, counts.superLikes);
                return;
            }
            case 15:
                ((UserPostsRepository) this.target).saveCursors();
                return;
            default: {
                ProfileRepository profileRepository = (ProfileRepository) this.target;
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
