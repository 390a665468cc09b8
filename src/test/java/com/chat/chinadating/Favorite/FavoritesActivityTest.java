package com.chat.chinadating.Favorite;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class FavoritesActivityTest extends AppTest {
    @Test
    public void showsMyFavorites() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("user_favorited", Timestamp.now());
        row.put("user_name", "Alice");
        row.put("user_thumb", "");
        put("users/" + me + "/favors/alice", row);
        FavoritesActivity screen = launch(FavoritesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }
}
