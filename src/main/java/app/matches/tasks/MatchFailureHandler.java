/*
 * Failure listener for the match check and match creation steps that retries the step through
 * retryWithBackoff. Mode 0 reports that the check failed and schedules CommentComparator mode 1;
 * other modes report that creation failed and schedule mode 2. The three user ids are carried over
 * unchanged, so the retried step works on the same users.
 */
package app.matches.tasks;

import com.google.android.gms.tasks.OnFailureListener;

public final class MatchFailureHandler implements OnFailureListener {
    public final int mode;
    public final ChatController owner;
    public final String firstUid;
    public final String secondUid;
    public final String thirdUid;

    /** Tag 0: failed match check, other tags: failed match creation; both hand a follow-up task to retryWithBackoff */
    public MatchFailureHandler(ChatController owner, String firstUid, String secondUid, String thirdUid, int mode) {
        this.mode = mode; this.owner = owner; this.firstUid = firstUid; this.secondUid = secondUid; this.thirdUid = thirdUid;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 0:
                ChatController c = owner; c.retryWithBackoff("Failed to check match", new CommentComparator(c, firstUid, secondUid, thirdUid, 1));
                break;
            default:
                c = owner; c.retryWithBackoff("Failed to create match", new CommentComparator(c, firstUid, secondUid, thirdUid, 2));
                break;
        }
    }
}
