/*
 * Maps one match document between Firestore and Java: @PropertyName ties each field and accessor
 * to its stored snake_case name, and toObject relies on the public no-argument constructor. The
 * two timestamps carry @ServerTimestamp, so a null value is filled with the server time on write.
 * Because they are transient, Java serialization leaves them out.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class MatchesClass implements java.io.Serializable {

    @PropertyName("match_nm")
    private String match_nm;

    @PropertyName("match_im")
    private String match_im;

    @PropertyName("match_on")
    @ServerTimestamp
    private transient Timestamp match_on;

    /**
     * Unlike the two timestamps, this value is a plain String and is kept by Java serialization.
     */
    @PropertyName("user_matches")
    private String user_matches;

    @PropertyName("user_matched")
    @ServerTimestamp
    private transient Timestamp user_matched;

    public MatchesClass() {
    }

    @PropertyName("match_on")
    public Timestamp getMatch_on() {
        return match_on;
    }

    @PropertyName("user_matched")
    public Timestamp getUser_matched() {
        return user_matched;
    }

    @PropertyName("match_on")
    public void setMatch_on(Timestamp match_on) {
        this.match_on = match_on;
    }

    @PropertyName("user_matched")
    public void setUser_matched(Timestamp user_matched) {
        this.user_matched = user_matched;
    }

    public MatchesClass(String match_nm, String match_im,
                        Timestamp match_on, String user_matches, Timestamp user_matched) {
        this.match_nm = match_nm;
        this.match_im = match_im;
        this.match_on = match_on;
        this.user_matches = user_matches;
        this.user_matched = user_matched;
    }

    @PropertyName("match_im")
    public String getMatch_im() {
        return match_im;
    }

    @PropertyName("match_nm")
    public String getMatch_nm() {
        return match_nm;
    }

    @PropertyName("user_matches")
    public String getUser_matches() {
        return user_matches;
    }

    @PropertyName("match_im")
    public void setMatch_im(String match_im) {
        this.match_im = match_im;
    }

    @PropertyName("match_nm")
    public void setMatch_nm(String match_nm) {
        this.match_nm = match_nm;
    }

    @PropertyName("user_matches")
    public void setUser_matches(String user_matches) {
        this.user_matches = user_matches;
    }
}
