package app.listeners2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.ChatListFragment;
import app.matches.tasks.ChatController;
import app.posts.PostsFragment;
import app.profile.tasks.SettingsFragment;
import app.users.UsersFragment;

/**
 * MainActivity's five tabs (ActionRunnable 5): users grid, swipe cards, posts, chats, me (profile menu). The decompiled
 * code lost the order: this is the order the app shows; tab 2 (posts) is the one MainActivity selects at start.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new UsersFragment();
            case 1:
                return new ChatController();
            case 2:
                return new PostsFragment();
            case 3:
                return new ChatListFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
