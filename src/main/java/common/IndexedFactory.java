/*
 * Compares two chat messages by the time each was sent, so a sort that uses it puts them in
 * ascending time order.
 */
package common;

import com.chat.chinadating.Message.MessageClass;
import com.google.firebase.Timestamp;

import java.util.Comparator;

// R8-merged class (kind); kind 14: orders chat messages by chat_datesent, oldest first (MessageKeys.comparator)
public final class IndexedFactory implements Comparator {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        Timestamp ta = ((MessageClass) a).getChatDateSent();
        Timestamp tb = ((MessageClass) b).getChatDateSent();
        // Missing times sort first: (null, t) gives -1, (t, null) gives 1, and two nulls tie at 0.
        if (ta == null) return tb == null ? 0 : -1;
        if (tb == null) return 1;
        return ta.compareTo(tb);
    }
}
