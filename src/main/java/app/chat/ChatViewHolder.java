package app.chat;

import app.listeners.ViewClickHandler;


import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.chat.chinadating.Chats.ChatsClass;

public final class ChatViewHolder extends RecyclerView.ViewHolder {
  
  public final ChatRowBinding binding;
  public String receiverId;
  
  public ChatViewHolder(ChatRowBinding binding) {
    super(binding.root);
    this.binding = binding;
    binding.root.setOnClickListener(new ViewClickHandler(this, 15));
  }
  
  public final void bind(ChatsClass chat, ChatItem item) {
    // A row for a chat with no receiver keeps its earlier text and receiverId.
    if (chat.getUser_receiver() == null) return ;
    receiverId = chat.getUser_receiver() ;
    binding.nameText.setText(item.name);
    binding.messageText.setText(item.lastMessage);
    
    if (item.unreadCount > 0L) {
      binding.unreadBadge.setText(String.valueOf(item.unreadCount));
      binding.unreadBadge.setVisibility(View.VISIBLE);
    } else {
      binding.unreadBadge.setVisibility(View.GONE);
    }
    
    if (chat.getUser_datesent() != null) {
      // Seconds to milliseconds, with nanoseconds dropped. For example, 90 s becomes 90000 ms.
      long millis = chat.getUser_datesent().getSeconds() * 1000L;
      binding.timeText.setReferenceTime(millis);
    }
  }
  
}
