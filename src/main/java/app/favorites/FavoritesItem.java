/*
 * Immutable value that pairs a string label with a FavoritesClass and a Firebase Timestamp, all
 * set once in the constructor.
 */
package app.favorites;

import com.google.firebase.Timestamp;

import com.chat.chinadating.Favorite.FavoritesClass;

public final class FavoritesItem {
    public final String label;
    public final FavoritesClass favoritesClass;
    public final Timestamp result;

    public FavoritesItem(String str, FavoritesClass favoritesClass, Timestamp snapshot) {
        this.label = str;
        this.favoritesClass = favoritesClass;
        this.result = snapshot;
    }
}
