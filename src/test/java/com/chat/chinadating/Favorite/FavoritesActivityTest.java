/*
 * Checks the favorites screen: one test stores a favorite under users/{me}/favors and expects its
 * name on screen, the other stores none and expects both lines of the empty state.
 */
package com.chat.chinadating.Favorite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> Favorites row (SettingsFragment.bindRow): the users I added to my favourites. The empty state stands for the eight list screens. */
public class FavoritesActivityTest extends AppTest {
    @Test
    public void showsMyFavorites() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> favorite = new HashMap<>();
        // The favorite document carries its own name and thumbnail, so no users document is stored
        // for it.
        favorite.put("user_favorited", Timestamp.now());
        favorite.put("user_name", "Alice");
        favorite.put("user_thumb", "");
        put("users/" + me + "/favors/alice", favorite);
        FavoritesActivity screen = launch(FavoritesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }

    @Test
    public void noFavoritesShowsTheEmptyState() {
        signUp("me@test.com", "secret1");
        FavoritesActivity screen = launch(FavoritesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("No favorites yet"));
        assertTrue(texts(screen).contains("Users you add to your favorites will appear here"));
    }
}
