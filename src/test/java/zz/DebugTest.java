package zz;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.ChatListFragment;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import testing.AppTest;

public class DebugTest extends AppTest {
    @Test
    public void a1() { new app.chat.ChatListFragmentTest().chatsTabShowsConversationsWithUnreadBadge(); }
    @Test
    public void empty() {
        signUp("me@example.com", "secret1");
        MainActivity main = launch(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(2131297258)).getTabAt(3).select();
        idle();
        ChatListFragment c = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) c = (ChatListFragment) f;
        for (int i = 0; i < 5; i++) {
            idle();
            System.out.println("texts=" + texts(c.getView()) + " adapter=" + c.adapter + " repo=" + c.repository
                + (c.adapter != null ? " chats=" + c.adapter.chats.size() + " loading=" + c.adapter.loading + " hasMore=" + c.adapter.hasMore + " rl=" + c.repository.loading.get(): "")
                + " empty=" + ((android.view.View) c.binding.emptyView).getVisibility() + " refreshing=" + c.refreshing);
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("app-")) continue;
            System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
            for (int i = 0; i < Math.min(14, e.getValue().length); i++) System.out.println("    " + e.getValue()[i]);
        }
    }
}
