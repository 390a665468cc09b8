/*
 * Checks the posts feed on MainActivity and the like toggle on a post. post builds a post document
 * and feed launches MainActivity, waiting until the stored text shows in the posts list. Each test
 * then clicks the like control and watches both the stored like document and the like count label
 * change.
 */
package app.posts;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Start -> signed in -> MainActivity, whose ViewPager opens on the posts tab (MainPagerAdapter position 2). */
public class PostsFragmentTest extends AppTest {
    /**
     * Every post built here belongs to u2, never to the signed-in user, and all share one date.
     */
    static Map<String, Object> post(String id, String text) {
        Map<String, Object> p = new HashMap<>();
        p.put("post_uid", id);
        p.put("post_user", "u2");
        p.put("post_date", new Timestamp(1700000000L, 0));
        p.put("post_texts", text);
        p.put("post_image", "image");
        p.put("post_uname", "Li Na");
        p.put("post_uthumb", "");
        return p;
    }

    static MainActivity feed() {
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> texts(main.findViewById(R.id.posts)).contains("Hello from Beijing"));
        return main;
    }

    @Test
    public void feedShowsPostsAndLikeIsStored() {
        String me = signUp("mei@example.com", "secret1");
        put("posts/p1", post("p1", "Hello from Beijing"));
        MainActivity main = feed();
        waitFor(() -> texts(main.findViewById(R.id.posts)).containsAll(java.util.List.of("Li Na", "No likes yet")));
        // A first click on a post with no likes must create posts/p1/likes/{me} with a likes_on
        // field. The count label must then move from No likes yet to 1 like.
        main.findViewById(R.id.menu_item_like).performClick();
        waitFor(() -> get("posts/p1/likes/" + me) != null);
        assertTrue(get("posts/p1/likes/" + me).containsKey("likes_on"));
        waitFor(() -> texts(main.findViewById(R.id.posts)).contains("1 like"));
    }

    @Test
    public void likingALikedPostTakesTheLikeBack() {
        String me = signUp("mei@example.com", "secret1");
        put("posts/p1", post("p1", "Hello from Beijing"));
        // The like exists before launch, so the feed opens counting one. The click must then act
        // as an undo, deleting the document and bringing the label back to No likes yet.
        put("posts/p1/likes/" + me, Map.of("likes_on", new Timestamp(1700000000L, 0)));
        MainActivity main = feed();
        waitFor(() -> texts(main.findViewById(R.id.posts)).contains("1 like"));
        main.findViewById(R.id.menu_item_like).performClick();
        waitFor(() -> get("posts/p1/likes/" + me) == null);
        waitFor(() -> texts(main.findViewById(R.id.posts)).contains("No likes yet"));
    }
}
