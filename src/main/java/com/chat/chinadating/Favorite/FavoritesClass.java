/*
 * Maps a favorite document's user_name, user_thumb and user_favorited fields for Firestore's
 * object mapper, which uses the public no-argument constructor and the annotated getters and
 * setters. The getters never return null: a missing string comes back empty, and a missing
 * timestamp comes back as the Unix epoch.
 */
package com.chat.chinadating.Favorite;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class FavoritesClass implements java.io.Serializable {
    @PropertyName("user_name") private String user_name;
    @PropertyName("user_thumb") private String user_thumb;
    @PropertyName("user_favorited")
    @ServerTimestamp
    private transient Timestamp user_favorited;

    public FavoritesClass() {

    }

    @PropertyName("user_favorited")
    public Timestamp getUser_favorited() {
        // new Timestamp(0, 0) is zero seconds and zero nanoseconds, the Unix epoch.
        return user_favorited!=null?user_favorited:new Timestamp(0, 0);
    }

    @PropertyName("user_favorited")
    public void setUser_favorited(Timestamp timestamp) {
        this.user_favorited = timestamp;
    }

    public FavoritesClass(String user_name, String user_thumb, Timestamp user_favorited) {
        this.user_name = user_name;
        this.user_thumb = user_thumb;
        this.user_favorited = user_favorited;
    }

    @PropertyName("user_name")
    public String getUser_name() {
        return user_name != null ? user_name : "";
    }

    @PropertyName("user_thumb")
    public String getUser_thumb() {
        return user_thumb != null ? user_thumb : "";
    }

    @PropertyName("user_name")
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @PropertyName("user_thumb")
    public void setUser_thumb(String user_thumb) {
        this.user_thumb = user_thumb;
    }
}
