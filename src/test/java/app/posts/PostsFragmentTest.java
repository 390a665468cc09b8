package app.posts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class PostsFragmentTest extends AppTest {
    static Map<String, Object> post(String id, String user, String name, String text) {
        Map<String, Object> p = new HashMap<>();
        p.put("post_uid", id);
        p.put("post_user", user);
        p.put("post_date", Timestamp.now());
        p.put("post_texts", text);
        p.put("post_image", "image");
        p.put("post_uname", name);
        p.put("post_uthumb", "");
        return p;
    }

    @Test
    public void feedShowsPostsAndLikeIsStored() {
        String me = signUp("mei@example.com", "secret1");
        put("posts/p1", post("p1", "u2", "Li Na", "Hello from Beijing"));
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> texts(main).contains("Hello from Beijing"));
        System.out.println("TEXTS " + texts(main));
        View like = main.findViewById(R.id.menu_item_like);
        like.performClick();
        waitFor(() -> get("posts/p1/likes/" + me) != null);
        idle();
        System.out.println("TEXTS " + texts(main));
    }
}
