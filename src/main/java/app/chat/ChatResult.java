package app.chat;

import java.util.ArrayList;

// A page of chats (newest first) and whether more can be fetched
public final class ChatResult {
    public final ArrayList chats;
    public final boolean hasMore;

    public ChatResult(ArrayList chats, boolean hasMore) {
        this.chats = chats;
        this.hasMore = hasMore;
    }
}
