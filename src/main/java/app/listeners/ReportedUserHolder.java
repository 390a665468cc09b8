/*
 * Immutable holder that groups a user id, that user's report record and a Firestore Timestamp, all
 * fixed in the constructor.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportedUserClass;

public final class ReportedUserHolder {
    public final String userId;
    public final ReportedUserClass reportedUser;
    public final com.google.firebase.Timestamp state;

    public ReportedUserHolder(String userId, ReportedUserClass reportedUser,
                              com.google.firebase.Timestamp state) {
        this.userId = userId;
        this.reportedUser = reportedUser;
        this.state = state;
    }
}
