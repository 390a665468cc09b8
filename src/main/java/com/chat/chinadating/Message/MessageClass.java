/*
 * Chat message model mapped to Firestore fields. Each field and its getter carry the same
 * snake_case @PropertyName, and the empty constructor lets Firestore build instances. Equality
 * compares the sent time, sender, receiver and text, but not the image or the seen value.
 */
package com.chat.chinadating.Message;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Objects;

public final class MessageClass {

  @PropertyName("chat_datesent")
  @ServerTimestamp
  private Timestamp chatDateSent;

  @PropertyName("chat_sender")
  private String chatSender;

  @PropertyName("chat_receiver")
  private String chatReceiver;

  @PropertyName("chat_message")
  private String chatMessage;

  @PropertyName("chat_image")
  private String chatImage;

  @PropertyName("chat_seenchat")
  private String chatSeenChat;

  public MessageClass() {
  }

  public MessageClass(
    Timestamp chatDateSent,
    String chatSender,
    String chatReceiver,
    String chatMessage,
    String chatImage,
    String chatSeenChat
  ) {
    this.chatDateSent = chatDateSent;
    this.chatSender = chatSender;
    this.chatReceiver = chatReceiver;
    this.chatMessage = chatMessage;
    this.chatImage = chatImage;
    this.chatSeenChat = chatSeenChat;
  }

  @PropertyName("chat_datesent")
  public Timestamp getChatDateSent() {
    return chatDateSent;
  }

  @PropertyName("chat_image")
  public String getChatImage() {
    return chatImage;
  }

  @PropertyName("chat_message")
  public String getChatMessage() {
    return chatMessage;
  }

  @PropertyName("chat_receiver")
  public String getChatReceiver() {
    return chatReceiver;
  }

  @PropertyName("chat_seenchat")
  public String getChatSeenChat() {
    return chatSeenChat;
  }

  @PropertyName("chat_sender")
  public String getChatSender() {
    return chatSender;
  }

  /**
   * Uses the same four fields as equals, with null counting as 0, so equal messages hash alike;
   * for example, with only a sender of hash 5 set, the result is 5·31·31 = 4805.
   */
  @Override
  public int hashCode() {
    int result = (chatDateSent != null) ? chatDateSent.hashCode() : 0;
    result = 31 * result + ((chatSender != null) ? chatSender.hashCode() : 0);
    result = 31 * result + ((chatReceiver != null) ? chatReceiver.hashCode() : 0);
    result = 31 * result + ((chatMessage != null) ? chatMessage.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // A null or other-class argument is unequal; because fields may be null, Objects.equals treats
    // two nulls as a match.
    if (o == null || getClass() != o.getClass()) return false;

    MessageClass that = (MessageClass) o;
    return Objects.equals(this.chatDateSent, that.chatDateSent) &&
      Objects.equals(this.chatSender, that.chatSender) &&
      Objects.equals(this.chatReceiver, that.chatReceiver) &&
      Objects.equals(this.chatMessage, that.chatMessage);
  }
}
