/*
 * Success listener for Firestore document reads in a flow that carries three user ids. Both modes
 * reset retryCount to zero. Mode 0 goes on to fetchUserDetails only when the document exists.
 * Other modes read the name and thumbnail and schedule a ChatsComparator in the background, with
 * UsersRunnable mode 6 as the follow-up.
 */
package app.matches.tasks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class DocumentHandler implements OnSuccessListener {
    public final int mode;
    public final ChatController owner;
    public final String firstUid;
    public final String secondUid;
    public final String thirdUid;

    /** Tag 0: continue with fetchUserDetails when the document exists, other tags: run the follow-up write with the user's name and thumbnail */
    public DocumentHandler(ChatController owner, String firstUid, String secondUid, String thirdUid, int mode) {
        this.mode = mode; this.owner = owner; this.firstUid = firstUid; this.secondUid = secondUid; this.thirdUid = thirdUid;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 0:
                ChatController c = owner; DocumentSnapshot s = (DocumentSnapshot) result;
                c.retryCount.set(0);
                // A missing document ends the flow silently, although retryCount has already been
                // reset.
                if (s.exists()) c.fetchUserDetails(firstUid, secondUid, thirdUid);
                break;
            default:
                c = owner; DocumentSnapshot t = (DocumentSnapshot) result;
                c.retryCount.set(0);
                // getString returns null for an absent field, and these values are passed on
                // without a check.
                String name = t.getString("user_name"); String img = t.getString("user_thumb");
                c.runInBackground(new ChatsComparator(c, name, img, firstUid, secondUid, thirdUid), new UsersRunnable(c, 6));
                break;
        }
    }
}
