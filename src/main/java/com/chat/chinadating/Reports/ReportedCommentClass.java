/*
 * Holds one reported comment as read from or written to a Firestore document, with each private
 * field tied to a snake_case property name. Every getter returns an empty string, or a zero
 * timestamp, in place of null, so callers never need null checks. The empty constructor lets
 * Firestore build instances reflectively before it fills the fields.
 */
package com.chat.chinadating.Reports;

import androidx.annotation.NonNull;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class ReportedCommentClass {
    @PropertyName("comment_post")
    private String comment_post;
    @PropertyName("report_info")
    private String report_info;
    @PropertyName("report_texts")
    private String report_texts;
    @PropertyName("report_user")
    private String report_user;
    @PropertyName("user_name")
    private String user_name;
    @PropertyName("user_thumb")
    private String user_thumb;
    /**
     * When an object with a null report_date is written, Firestore fills in the server's time.
     */
    @PropertyName("report_date")
    @ServerTimestamp
    private Timestamp report_date;

    public ReportedCommentClass() {
    }

    /**
     * Builds a report fully in code; each argument is stored as given, including nulls, which the
     * getters later replace.
     */
    public ReportedCommentClass(String report_user, String report_texts, String report_id, Timestamp report_date, String report_info, String comment_post, String user_name, String user_thumb) {
        this.report_user = report_user;
        this.report_texts = report_texts;
        this.report_date = report_date;
        this.report_info = report_info;
        this.comment_post = comment_post;
        this.user_name = user_name;
        this.user_thumb = user_thumb;
    }

    @NonNull
    @PropertyName("comment_post")
    public String getComment_post() {
        return comment_post == null ? "" : comment_post;
    }

    @NonNull
    @PropertyName("report_date")
    public Timestamp getReport_date() {
        // The fallback timestamp is the epoch start (0 seconds, 0 nanoseconds), so a missing date
        // sorts before every real one.
        return report_date == null ? new Timestamp(0, 0) : report_date;
    }

    @NonNull
    @PropertyName("report_info")
    public String getReport_info() {
        return report_info == null ? "" : report_info;
    }

    @NonNull
    @PropertyName("report_texts")
    public String getReport_texts() {
        return report_texts == null ? "" : report_texts;
    }

    @NonNull
    @PropertyName("report_user")
    public String getReport_user() {
        return report_user == null ? "" : report_user;
    }

    @NonNull
    @PropertyName("user_name")
    public String getUser_name() {
        return user_name == null ? "" : user_name;
    }

    @NonNull
    @PropertyName("user_thumb")
    public String getUser_thumb() {
        return user_thumb == null ? "" : user_thumb;
    }
}
