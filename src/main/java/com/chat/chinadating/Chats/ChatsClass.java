package com.chat.chinadating.Chats;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

/**
 * Firestore data model for one chat entry. The public no-argument constructor is needed for
 * Firestore to build instances when reading documents.
 */
public final class ChatsClass {
    /**
     * Firestore fills this with the server's write time when the field is null at write time.
     */
    @ServerTimestamp
    @PropertyName("user_datesent")
    private Timestamp user_datesent;
    @PropertyName("user_sender")
    private String user_sender;
    @PropertyName("user_receiver")
    private String user_receiver;
    @PropertyName("user_message")
    private String user_message;
    @PropertyName("user_unread")
    private Object user_unread;  // declared as Object since it may be stored as a number or as a string
    @PropertyName("user_image")
    private String user_image;
    @PropertyName("user_name")
    private String user_name;

    public ChatsClass() {
    }

    public ChatsClass(
            Timestamp time,
            String user_sender,
            String user_receiver,
            String txtMsg,
            Object count,
            String user_image,
            String user_name
    ) {
        this.user_datesent = time;
        this.user_sender = user_sender;
        this.user_receiver = user_receiver;
        this.user_message = txtMsg;
        this.user_unread = count;
        this.user_image = user_image;
        this.user_name = user_name;
    }

    @PropertyName("user_datesent")
    public Timestamp getUser_datesent() {
        return user_datesent;
    }

    @PropertyName("user_image")
    public String getUser_image() {
        return user_image;
    }

    @PropertyName("user_message")
    public String getUser_message() {
        return user_message;
    }

    @PropertyName("user_name")
    public String getUser_name() {
        return user_name;
    }

    @PropertyName("user_receiver")
    public String getUser_receiver() {
        return user_receiver;
    }

    @PropertyName("user_sender")
    public String getUser_sender() {
        return user_sender;
    }

    /**
     * Returns the unread count as a long, handling numeric or string coercion safely.
     */
    @PropertyName("user_unread")
    public long getUser_unread() {
        // Any type other than String, Long or Integer yields 0. For example, a Double, "2.5" or
        // "abc" all give 0, and "-3" parses but is clamped to 0.
        long count = 0;
        if (user_unread instanceof String) {
            try {
                count = Long.parseLong((String) user_unread);
            } catch (NumberFormatException e) {
                count = 0;
            }
        } else if (user_unread instanceof Long) {
            count = (Long) user_unread;
        } else if (user_unread instanceof Integer) {
            count = ((Integer) user_unread).longValue();
        }
        // never return negative
        return Math.max(count, 0);
    }
}
