/*
 * Immutable pair of one chat and the Firestore document change type (added, modified or removed)
 * that produced it.
 */
package app.chat;

import com.chat.chinadating.Chats.ChatsClass;
import com.google.firebase.firestore.DocumentChange;

public final class ChatChange {
  
  public final DocumentChange.Type changeType ;
  public final ChatsClass chat ;
  
  public ChatChange(ChatsClass chat, DocumentChange.Type type) {
    this.chat = chat ;
    this.changeType = type ;
  }
  
}
