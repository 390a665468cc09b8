package app.chat.messages;

// Result of a chat repository request (profile load, chat delete, block change): the value, or cancelled/failed
public interface ProfileLoader {
    void onSuccess(Object result);

    void onCancel();
}
