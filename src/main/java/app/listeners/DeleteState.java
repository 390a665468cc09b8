package app.listeners;

import java.util.Map;

/** State of one account deletion run (ReportedUserDelete, DeleteActivity, DeleteStepContinuation): the user's document backup. */
public final class DeleteState {
    public final String userId;
    public boolean documentDeleted;
    public Map<String, Object> backupData;

    public DeleteState(String userId) {
        this.userId = userId;
    }
}
