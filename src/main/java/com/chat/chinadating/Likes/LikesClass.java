/*
 * Maps a like document to the Firestore fields likes_on, likes_nm, likes_im and user_super through
 * @PropertyName on both the fields and the accessors.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class LikesClass implements java.io.Serializable {
    /**
     * Firestore fills likes_on with the server time when the object is written with it null. Being
     * transient, it is left out of Java serialization, so a deserialized copy has it null.
     */
    @ServerTimestamp
    @PropertyName("likes_on")
    private transient Timestamp likes_on;
    @PropertyName("likes_nm")
    private String likes_nm;
    @PropertyName("likes_im")
    private String likes_im;
    @PropertyName("user_super")
    private String user_super;
    
    /**
     * Firestore's toObject needs this public no-argument constructor to create instances before it
     * calls the setters.
     */
    public LikesClass() {
    }
    
    @PropertyName("likes_on")
    public Timestamp getLikes_on() { return likes_on; }
    @PropertyName("likes_on")
    public void setLikes_on(Timestamp likes_on) { this.likes_on = likes_on; }
    
    public LikesClass(String username, String userImage, Timestamp timestamp, String userSuper) {
        this.likes_nm = username;
        this.likes_im = userImage;
        this.likes_on = timestamp;
        this.user_super = userSuper;
    }
    
    @PropertyName("likes_im")
    public String getLikes_im(){ return likes_im; }
    
    @PropertyName("likes_nm")
    public String getLikes_nm(){ return likes_nm; }
    
    @PropertyName("user_super")
    public String getUser_super(){ return user_super; }
    
    @PropertyName("likes_im")
    public void setLikes_im(String likes_im){ this.likes_im = likes_im; }
    
    @PropertyName("likes_nm")
    public void setLikes_nm(String likes_nm){ this.likes_nm = likes_nm; }
    
    @PropertyName("user_super")
    public void setUser_super(String user_super){ this.user_super = user_super; }
}
