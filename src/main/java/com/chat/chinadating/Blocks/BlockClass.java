/*
 * Holds a blocked user's name and thumbnail as a Serializable value mapped to the Firestore fields
 * user_name and user_thumb, with PropertyName on both the fields and the accessors. The getters
 * turn a null field into an empty string, so readers get a String even for a missing field, while
 * the setters store values unchanged. The no-argument constructor lets Firestore create instances
 * and then fill them through the setters.
 */
package com.chat.chinadating.Blocks;

import com.google.firebase.firestore.PropertyName;

public final class BlockClass implements java.io.Serializable {
    @PropertyName("user_name")
    private String user_name;
    @PropertyName("user_thumb")
    private String user_thumb;

    public BlockClass() {
        super();
    }

    public BlockClass(String id, String user_name, String user_thumb) {
        this.user_name = user_name;
        this.user_thumb = user_thumb;
    }

    @PropertyName("user_name")
    public String getUser_name() {
        String user_name = this.user_name;
        if (user_name == null) {
            user_name = "";
        }
        return user_name;
    }

    @PropertyName("user_thumb")
    public String getUser_thumb() {
        String user_thumb = this.user_thumb;
        if (user_thumb == null) {
            user_thumb = "";
        }
        return user_thumb;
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
