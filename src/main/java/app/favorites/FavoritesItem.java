package app.favorites;

import K3.r_2;

import com.chat.chinadating.Favorite.FavoritesClass;

public final class FavoritesItem {
    public final String label;
    public final FavoritesClass favoritesClass;
    public final r_2 result;

    public FavoritesItem(String str, FavoritesClass favoritesClass, r_2 snapshot) {
        this.label = str;
        this.favoritesClass = favoritesClass;
        this.result = snapshot;
    }
}
