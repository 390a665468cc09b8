package app.chat;

import app.listeners.ViewClickHandler;

import core.ChatRowBinding;

import recycler.ViewHolderBase;

import android.view.View;

import com.chat.chinadating.Chats.ChatsClass;

public final class ChatViewHolder extends ViewHolderBase {
  
  public final ChatRowBinding binding;
  public String receiverId;
  
  public ChatViewHolder(ChatRowBinding binding) {
    super(binding.root);
    this.binding = binding;
    binding.root.setOnClickListener(new ViewClickHandler(this, 15));
  }
  
  public final void bind(ChatsClass chat, ChatItem item) {
    if (chat.getUser_receiver() == null) return ;
    receiverId = chat.getUser_receiver() ;
    binding.nameText.setText(item.name);
    binding.messageText.setText(item.lastMessage);
    
    if (item.unreadCount > 0L) {
      binding.unreadText.setText(String.valueOf(item.unreadCount));
      binding.unreadText.setVisibility(View.VISIBLE);
    } else {
      binding.unreadText.setVisibility(View.GONE);
    }
    
    if (chat.getUser_datesent() != null) {
      long millis = chat.getUser_datesent().seconds * 1000L;
      binding.timeText.setReferenceTime(millis);
    }
  }
  
}
