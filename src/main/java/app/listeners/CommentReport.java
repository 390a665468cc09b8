package app.listeners;

import com.chat.chinadating.Reports.ReportedCommentClass;

/**
 * Holds a reported comment together with its key.
 */
public final class CommentReport {
    public final String commentKey;
    public final ReportedCommentClass comment;
    public final K3.r_2 author;

    public CommentReport(String commentKey, ReportedCommentClass comment, K3.r_2 author) {
        this.commentKey = commentKey;
        this.comment = comment;
        this.author = author;
    }
}
