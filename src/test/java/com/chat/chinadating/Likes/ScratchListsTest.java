package com.chat.chinadating.Likes;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testing.AppTest;

public class ScratchListsTest extends AppTest {
    @Test
    public void signedOut() {
        Class<?>[] all = {LikesActivity.class, com.chat.chinadating.Loves.LovesActivity.class, com.chat.chinadating.Matches.MatchesActivity.class,
            com.chat.chinadating.Nopes.NopesActivity.class, com.chat.chinadating.Favorite.FavoritesActivity.class, com.chat.chinadating.Blocks.BlocksActivity.class,
            com.chat.chinadating.Donators.DonatorsActivity.class};
        for (Class<?> c : all) {
            try {
                @SuppressWarnings("unchecked")
                ActivityController<Activity> s = Robolectric.buildActivity((Class<Activity>) c, new Intent()).create();
                boolean fin = s.get().isFinishing();
                if (!fin) s.start().resume();
                idle();
                s.pause().stop().destroy();
                System.out.println("OUT " + c.getSimpleName() + " finishing=" + fin);
            } catch (Throwable t) {
                System.out.println("OUT " + c.getSimpleName() + " CRASH " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
