/*
 * Drives the chats tab of MainActivity through its list. Each list test stores conversation
 * documents under users/{me}/chats, launches MainActivity, selects the tab through openChatsTab
 * and waits until the RecyclerView shows what was stored. chat builds one conversation map with
 * the fields the rows read. openChatsTab looks for the ChatListFragment among the attached
 * fragments once the tab switch has settled. The last test uses DiskCache alone, with no activity:
 * it checks that reopening the file keeps the live records after a freed slot was written again.
 */
package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.AppTest;

public class ChatListFragmentTest extends AppTest {
    /**
     * Sender and receiver both hold the partner id, so the user_sender extra of a clicked row
     * names the partner, which the first test checks with u2. seconds becomes the user_datesent
     * Timestamp, and the first test expects the later one (…100 against …000) as the top row.
     */
    private static void chat(String me, String partner, String name, String text, long unread, long seconds) {
        Map<String, Object> m = new HashMap<>();
        m.put("user_datesent", new Timestamp(seconds, 0));
        m.put("user_sender", partner);
        m.put("user_receiver", partner);
        m.put("user_message", text);
        m.put("user_unread", unread);
        m.put("user_name", name);
        put("users/" + me + "/chats/" + partner, m);
    }

    /** MainActivity -> the chats tab: the conversations with their unread badges; a row opens MessageActivity. */
    private static ChatListFragment openChatsTab(MainActivity main) {
        ((TabLayout) main.findViewById(2131297258)).getTabAt(3).select();
        // Pending work runs first so the selected tab can attach its fragment; without it the loop
        // below may find no ChatListFragment and throw.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatListFragment) return (ChatListFragment) f;
        }
        throw new AssertionError("no chats tab");
    }

    @Test
    public void chatsTabShowsConversationsWithUnreadBadge() {
        String me = signUp("me@example.com", "secret1");
        put("users/" + me, new HashMap<>(Map.of("user_name", "Mia")));
        chat(me, "u2", "Lee", "See you tonight", 2, 1_700_000_100);
        chat(me, "u3", "Ann", "Thanks", 0, 1_700_000_000);
        MainActivity main = launch(MainActivity.class, new Intent());
        ChatListFragment chats = openChatsTab(main);
        // Waiting for the older conversation's name means both rows are bound before children 0
        // and 1 are read.
        waitFor(() -> texts(chats.getView()).contains("Ann"));
        ViewGroup list = chats.getView().findViewById(R.id.chatsList);
        List<String> first = texts(list.getChildAt(0)), second = texts(list.getChildAt(1));
        // The first row's badge is read at index 3 because index 2 holds the time, the same third
        // column the second row has without a badge.
        assertEquals(List.of("Lee", "See you tonight", "2"), List.of(first.get(0), first.get(1), first.get(3)));
        assertEquals(List.of("Ann", "Thanks"), second.subList(0, 2));
        assertEquals(3, second.size()); // name, message, time: no badge without unread messages
        // Clicking the newest row must start MessageActivity with that partner's id in
        // user_sender.
        list.getChildAt(0).performClick();
        Intent next = started(main);
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra("user_sender"));
    }

    /** Paging: 20 chats a page; scrolling to the end of the list loads the older ones. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        String me = signUp("me@example.com", "secret1");
        // Seconds rise with i, so u24 is newest and u0 oldest. With 20 a page, the first page
        // holds u24 down to u5, and User 0 arrives only with the second page.
        for (int i = 0; i < 25; i++) chat(me, "u" + i, "User " + i, "Hi " + i, 0, 1_700_000_000 + i);
        ChatListFragment chats = openChatsTab(launch(MainActivity.class, new Intent()));
        RecyclerView list = chats.getView().findViewById(R.id.chatsList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        // Position 19 is the last row of the first page, and reaching it must load the rest. The
        // count then stops at 25, since only 5 older chats remain.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        // Scrolling to the last position binds the oldest row, so its text can appear in texts.
        list.scrollToPosition(24);
        waitFor(() -> texts(list).contains("User 0"));
    }

    /** A user without conversations sees the empty state, not a blank list. */
    @Test
    public void noConversationsShowsEmptyState() {
        signUp("me@example.com", "secret1");
        ChatListFragment chats = openChatsTab(launch(MainActivity.class, new Intent()));
        // No chats documents exist for this user, so the fragment must show its empty state text.
        waitFor(() -> texts(chats.getView()).contains("No chats yet"));
    }

    @Test
    public void theChatCacheFileKeepsItsRecordsWhenReopenedAfterARemovedRowWasReused() throws Exception {
        // Removing the longer first record and then writing a shorter one leaves a freed slot in
        // the file that the new record can take.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chats_me.bin").getPath();
        DiskCache cache = new DiskCache(path);
        cache.write("alice", "a long cached chat row".getBytes());
        cache.write("bob", "bob's row".getBytes());
        cache.remove("alice");
        cache.write("cy", "short".getBytes());
        cache.close();
        // A second DiskCache on the same path has only the file to go by. The removed key must
        // stay absent, and both surviving records must read back byte for byte.
        cache = new DiskCache(path);
        assertNull(cache.read("alice"));
        assertArrayEquals("bob's row".getBytes(), cache.read("bob"));
        assertArrayEquals("short".getBytes(), cache.read("cy"));
        cache.close();
    }
}
