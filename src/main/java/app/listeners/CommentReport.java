/*
 * Immutable holder that pairs a reported comment with its key and a Firebase timestamp kept in the
 * field named author; the constructor sets all three once.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportedCommentClass;

/**
 * Holds a reported comment together with its key.
 */
public final class CommentReport {
    public final String commentKey;
    public final ReportedCommentClass comment;
    public final com.google.firebase.Timestamp author;

    public CommentReport(String commentKey, ReportedCommentClass comment, com.google.firebase.Timestamp author) {
        this.commentKey = commentKey;
        this.comment = comment;
        this.author = author;
    }
}
