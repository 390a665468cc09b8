package app.chat;

// The chats tab as seen by its adapter (ChatsAdapter.host; callers cast it back to ChatListFragment)
public interface ChatListCallback {
}
