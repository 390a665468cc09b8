/*
 * Firestore-mapped model for one "love" document, read through toObject and written back with
 * fields bound to the likes_on, user_name and user_thumb keys. Getters for name and thumb return
 * an empty string in place of null.
 */
package com.chat.chinadating.Loves;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class LovesClass implements java.io.Serializable {
    /**
     * Firestore fills this with the server time when it is null on write; transient keeps it out
     * of Java serialization, so a deserialized copy holds null.
     */
    @ServerTimestamp
    @PropertyName("likes_on")
    private transient Timestamp likes_on;

    /**
     * Firestore's toObject needs this no-argument constructor.
     */
    public LovesClass(){}

    @PropertyName("likes_on")
    public Timestamp getLikes_on(){
        return likes_on;
    }
    @PropertyName("likes_on")
    public void setLikes_on(Timestamp likes_on) {
        this.likes_on = likes_on;
    }



    @PropertyName("user_name")
    private String user_name;
    @PropertyName("user_thumb")
    private String user_thumb;

    public LovesClass(String user_name, String user_thumb, Timestamp likes_on) {
        this.user_name = user_name;
        this.user_thumb = user_thumb;
        this.likes_on = likes_on;
    }

    @PropertyName("user_name")
    public String getUser_name() {
        // A missing name yields "" rather than null.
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
