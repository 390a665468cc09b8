/*
 * Immutable holder that groups a user id, that user's support request and a Firestore Timestamp,
 * all fixed at construction.
 */
package app.listeners;

import com.chat.chinadating.Reports.SupportClass;

public final class SupportRequestHolder {
    public final String userId;
    public final SupportClass supportClass;
    public final com.google.firebase.Timestamp state;

    public SupportRequestHolder(String userId, SupportClass supportClass,
                                com.google.firebase.Timestamp state) {
        this.userId = userId;
        this.supportClass = supportClass;
        this.state = state;
    }
}
