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
 * MainActivity's five tabs (ActionRunnable 5): users grid, posts, the swipe cards, chats, profile menu. The order is a
 * guess (the decompiled code lost it): the swipe cards stand in the middle, tab 2, which MainActivity selects at start.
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
                return new PostsFragment();
            case 2:
                return new ChatController();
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
