package app.chat;

// What a chats-tab row shows: partner id, name, photo, last message, unread count
public final class ChatItem {
    public final String id;
    public final String name;
    public final String photoUrl;
    public final String lastMessage;
    public final long unreadCount;

    public ChatItem(String id, String name, String photoUrl, String lastMessage, long unreadCount) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }
}
