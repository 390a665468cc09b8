package app.chat;

import com.google.firebase.firestore.CollectionReference;

// Supplies the chats collection a pager reads (users/{uid}/chats): ChatsListener for the chats tab
public interface ChatController {
    CollectionReference get();
}
