/*
 * DiffUtil item callback that compares either chat messages or posts, chosen by kind: 0 treats
 * items as MessageClass, any other value as PostsClass. Identity and contents are judged
 * separately, so a message whose seen flag changes is the same item with new contents.
 */
package app.chat.messages;

import com.chat.chinadating.Message.MessageClass;
import com.chat.chinadating.Posts.PostsClass;

import java.util.Objects;

import com.google.firebase.Timestamp;
import androidx.recyclerview.widget.DiffUtil;

/**
 * Diff callback for list items.
 * <ul>
 *   <li>kind 0 — messages
 *   <li>other kinds — posts
 * </ul>
 */

public final class MessageDiffCallback extends DiffUtil.ItemCallback {

    public final int kind; // 0=MessageClass, else PostsClass

    public MessageDiffCallback(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (kind) {
            case 0 -> {
                MessageClass o = (MessageClass) oldItem;
                MessageClass n = (MessageClass) newItem;
                // Only text, image and seen flag count as contents; sender, receiver and send time
                // decide identity.
                return Objects.equals(o.getChatMessage(),  n.getChatMessage())
                    && Objects.equals(o.getChatImage(),     n.getChatImage())
                    && Objects.equals(o.getChatSeenChat(),  n.getChatSeenChat());
            }
            default -> {
                PostsClass o = (PostsClass) oldItem;
                PostsClass n = (PostsClass) newItem;
                return Objects.equals(o.getPostTexts(), n.getPostTexts())
                    && Objects.equals(o.getPostImage(), n.getPostImage());
            }
        }
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (kind) {
            case 0 -> {
                MessageClass o = (MessageClass) oldItem;
                MessageClass n = (MessageClass) newItem;
                String oS = o.getChatSender();
                String nS = n.getChatSender();
                String oR = o.getChatReceiver();
                String nR = n.getChatReceiver();
                Timestamp oTs = o.getChatDateSent();
                Timestamp nTs = n.getChatDateSent();
                // A message is valid only when its timestamp, sender and receiver are all present.
                boolean oValid = (oTs != null && oS != null && oR != null);
                boolean nValid = (nTs != null && nS != null && nR != null);
                // Two valid messages match only on equal seconds, nanoseconds, sender and
                // receiver. A valid and an invalid message never match, while any two invalid ones
                // always do, for example two messages that both lack a timestamp.
                return (oValid && nValid) ? oTs.getSeconds() == nTs.getSeconds() && oTs.getNanoseconds() == nTs.getNanoseconds()
                        && oS.equals(nS) && oR.equals(nR) : (!oValid && !nValid);
            }
            default -> {
                PostsClass o = (PostsClass) oldItem;
                PostsClass n = (PostsClass) newItem;
                return o.getPostUid().equals(n.getPostUid());
            }
        }
    }
}
