/*
 * Orders chats by their user_datesent timestamp, newest first. Chats with no date sort after all
 * dated ones.
 */
package app.chat;

import com.chat.chinadating.Chats.ChatsClass;
import com.google.firebase.Timestamp;

import java.util.Comparator;

// Chats by user_datesent, newest first; chats without a date go last
public final class ChatDateComparator implements Comparator<ChatsClass> {
    public static final ChatDateComparator INSTANCE = new ChatDateComparator();

    @Override
    public final int compare(ChatsClass a, ChatsClass b) {
        Timestamp ta = a.getUser_datesent();
        Timestamp tb = b.getUser_datesent();
        // Two undated chats compare equal. An undated chat is greater than a dated one, so it
        // sorts after it.
        if (ta == null) return tb == null ? 0 : 1;
        if (tb == null) return -1;
        // The operands are reversed so that the later timestamp sorts first. A chat from 10:00
        // comes before one from 09:00.
        return tb.compareTo(ta);
    }
}
