package items;

import com.chat.chinadating.Nopes.NopesClass;
import com.google.firebase.Timestamp;

// A row of the Nopes list: the user id, the stored nope and its date.
public final class NopeItem {
    public final String userId;
    public final NopesClass nope;
    public final Timestamp timestamp;

    public NopeItem(String userId, NopesClass nope, Timestamp timestamp) {
        this.userId = userId;
        this.nope = nope;
        this.timestamp = timestamp;
    }
}
