/*
 * Firestore-mapped donation record holding the amount, user name and thumbnail, bound to the
 * donate, user_name and user_thumb fields; parseSnapshot builds it with toObject.
 */
package com.chat.chinadating.Donators;

import com.google.firebase.firestore.PropertyName;

public final class DonatorsClass implements java.io.Serializable {
    @PropertyName("donate")
    private double donate;
    @PropertyName("user_name")
    private String user_name;
    @PropertyName("user_thumb")
    private String user_thumb;

    /**
     * The no-argument constructor lets toObject create the object before filling it through the
     * setters.
     */
    public DonatorsClass() {}

    public DonatorsClass(String user_name, String user_thumb, double donate) {
        this.user_name = user_name;
        this.user_thumb = user_thumb ;
        this.donate = donate;
    }

    @PropertyName("donate")
    public double getDonate() {
        return donate;
    }

    @PropertyName("user_name")
    public String getUser_name() {
        // A null name or thumbnail reads back as an empty string.
        return user_name != null ? user_name : "";
    }

    @PropertyName("user_thumb")
    public String getUser_thumb() {
        return user_thumb != null ? user_thumb : "";
    }

    @PropertyName("donate")
    public void setDonate(final double donate) {
        this.donate = donate;
    }

    @PropertyName("user_name")
    public void setUser_name(final String user_name) {
        this.user_name = user_name;
    }

    @PropertyName("user_thumb")
    public void setUser_thumb(final String user_thumb) {
        this.user_thumb = user_thumb;
    }
}
