package app.listeners;

import com.chat.chinadating.Reports.ReportedUserClass;

public final class ReportedUserHolder {
    public final String userId;
    public final ReportedUserClass reportedUser;
    public final app.listeners.PageCursor state;

    public ReportedUserHolder(String userId, ReportedUserClass reportedUser,
                              app.listeners.PageCursor state) {
        this.userId = userId;
        this.reportedUser = reportedUser;
        this.state = state;
    }
}
