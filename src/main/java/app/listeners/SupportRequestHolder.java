package app.listeners;

import com.chat.chinadating.Reports.SupportClass;

public final class SupportRequestHolder {
    public final String userId;
    public final SupportClass supportClass;
    public final app.listeners.PageCursor state;

    public SupportRequestHolder(String userId, SupportClass supportClass,
                                app.listeners.PageCursor state) {
        this.userId = userId;
        this.supportClass = supportClass;
        this.state = state;
    }
}
