package app.matches.tasks;

import com.chat.chinadating.java.cards.Cards;

import java.util.Set;

public final class DeferredUpdate implements Runnable {
    public final int mode;
    public final ChatController owner;
    public final String userId;

    /** Tag 0: post tag 1 to the main thread, other tags: drop the user from excludedIds and move the card stack one card back */
    public DeferredUpdate(ChatController owner, String userId, int mode) { this.mode = mode; this.owner = owner; this.userId = userId; }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Tag 0 only posts itself as tag 1, so the set change and the card rewind always
                // run on mainHandler.
                ChatController c = owner; ChatController.mainHandler.post(new DeferredUpdate(c, userId, 1));
                break;
            default:
                c = owner; String pid = userId; RequestHolder ua = c.excludedIds;
                // Removing the uid from the excluded set lets that card show again. The flush is
                // scheduled only for a non-null uid.
                if (pid != null) { ((Set) ua.url).remove(pid); ua.scheduleFlush(); }
                // Without a binding, only the excluded set is updated.
                if (c.binding != null) { c.cardsLayout.rewindSetting = c.rewindAction; Cards cs = c.binding.cards; cs.scrollToCard(cs.layout.topPosition - 1); }
                break;
        }
    }
}
