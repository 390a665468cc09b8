/*
 * Handles button clicks on the card screen: modes 0 to 2 swipe the current card with directions 1,
 * 2 and 3, mode 3 undoes the previous card, and other modes open MatchesActivity.
 */
package app.matches.tasks;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Users.UsersClass;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final ChatController owner;

    /** Tag 0-2: swipeCard(1), swipeCard(2), swipeCard(3), Tag 3: revert the previous card, other tags: open MatchesActivity */
    public ClickHandler(ChatController owner, int mode) { this.mode = mode; this.owner = owner; }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: owner.swipeCard(1); break;
            case 1: owner.swipeCard(2); break;
            case 2: owner.swipeCard(3); break;
            case 3:
                // Undo needs a card before the current one, a live view and that index inside
                // users; for example, currentPosition 4 reads users[3].
                if (owner.currentPosition > 0 && owner.isViewAlive() && owner.users.size() > owner.currentPosition - 1) {
                    String pid = ((UsersClass) owner.users.get(owner.currentPosition - 1)).getUser_uid();
                    // BatchWriter mode 1 deletes that user's interaction documents, and
                    // DeferredUpdate mode 0 goes in as the finalizer, which reposts mode 1 to the
                    // main thread.
                    if (pid != null) owner.runInBackground(new BatchWriter(owner, pid, 1), new DeferredUpdate(owner, pid, 0));
                }
                break;
            case 4: default:
                ChatController c = owner;
                c.startActivity(new Intent(c.requireContext(), MatchesActivity.class));
                break;
        }
    }
}
