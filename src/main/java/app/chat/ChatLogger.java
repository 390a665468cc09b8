package app.chat;

import androidx.lifecycle.MutableLiveData;

// Deleted conversations: MessageActivity posts the partner's id, the chats tab (ChatsListener) drops that row
public final class ChatLogger {
    public static final ChatLogger INSTANCE = new ChatLogger();
    public static final MutableLiveData<String> auth = new MutableLiveData<>();

    public final void removeChat(String userId) {
        auth.postValue(userId);
    }
}
