/*
 * Immutable record pairing a reported post with its document id and a Timestamp; lists of it are
 * what ReportedPostsActivity.addPosts receives.
 */
package app.listeners;

import com.google.firebase.Timestamp;
import com.chat.chinadating.Reports.ReportedPostClass;

public final class ReportedPostEntry {

    public final String postId;
    public final ReportedPostClass post;
    public final Timestamp registration;

    public ReportedPostEntry(String postId, ReportedPostClass post, Timestamp registration) {
        this.postId = postId;
        this.post = post;
        this.registration = registration;
    }
}
