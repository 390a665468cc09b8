package app.chat.messages;

import android.view.View;

// View binding of a chat message row (R.layout.message_item), filled by MessageAdapter.onCreateViewHolder:
// the received branch (primary_* ids) and the sent branch (secondary_* ids, with the seen/delivered icon)
public final class ActivityAdminMessageBinding {
    public View root;
    public View receivedLayout;
    public View receivedText;
    public View receivedImage;
    public View receivedTime;
    public View sentLayout;
    public View messageText;
    public View sentImage;
    public View seenIcon;
    public View sentTime;
}
