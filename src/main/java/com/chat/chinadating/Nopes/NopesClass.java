/*
 * Firestore model of one nope document: the no-argument constructor and the annotated getters and
 * setters map user_name, user_thumb and user_noped. The getters return an empty string or a zero
 * Timestamp in place of null.
 */
package com.chat.chinadating.Nopes;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class NopesClass implements java.io.Serializable {

    @PropertyName("user_name")
    private String user_name;

    @PropertyName("user_thumb")
    private String user_thumb;

    /**
     * When the document is written with a null value here, Firestore fills in the server time;
     * transient keeps the field out of Java serialization.
     */
    @ServerTimestamp
    @PropertyName("user_noped")
    private transient Timestamp user_noped;

    /**
     * Needed by Firestore's toObject, which builds the object first and then calls the setters.
     */
    @SuppressWarnings("unused")
    public NopesClass() {
    }

    // Firestore maps "user_noped" to this getter/setter
    @PropertyName("user_noped")
    public Timestamp getUser_noped() {
        return user_noped != null ? user_noped : new Timestamp(0, 0);
    }

    @PropertyName("user_noped")
    public void setUser_noped(Timestamp user_noped) {
        this.user_noped = user_noped;
    }

    public NopesClass(String id, String user_name, String user_thumb, Timestamp user_noped) {
        this.user_name = user_name;
        this.user_thumb = user_thumb;
        this.user_noped = user_noped;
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
