/*
 * Inflates one chats-tab row and keeps its avatar, name, last message, unread badge and relative
 * time views. An adapter's view holder receives this binding and sets the texts when a row is
 * bound.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

// View binding of a chats-tab row (R.layout.item_chat)
public final class ChatRowBinding {
    public final View root;
    public final Circle avatar;
    public final TextView nameText;
    public final TextView messageText;
    public final TextView unreadBadge;
    public final RelativeTime timeText;

    public ChatRowBinding(View root, Circle avatar, TextView nameText, TextView messageText, TextView unreadBadge,
            RelativeTime timeText) {
        this.root = root;
        this.avatar = avatar;
        this.nameText = nameText;
        this.messageText = messageText;
        this.unreadBadge = unreadBadge;
        this.timeText = timeText;
    }

    public static ChatRowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The parent supplies layout parameters only. attachToRoot is false because RecyclerView
        // attaches rows itself.
        View view = inflater.inflate(R.layout.item_chat, parent, false);
        // Each id must exist in item_chat with the matching view type, or the field stays null.
        return new ChatRowBinding(view, view.findViewById(R.id.chatAvatar), view.findViewById(R.id.chatName),
                view.findViewById(R.id.chatMessage), view.findViewById(R.id.chatUnread), view.findViewById(R.id.chatTime));
    }
}
