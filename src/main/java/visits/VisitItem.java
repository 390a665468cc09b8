package visits;

import com.chat.chinadating.Visitors.VisitorsClass;
import com.google.firebase.Timestamp;

// A row of the Visitors list: the visitor's id, the stored visit and its date.
public final class VisitItem {
    public final String id;
    public final VisitorsClass visitor;
    public final Timestamp timestamp;

    public VisitItem(String id, VisitorsClass visitor, Timestamp timestamp) {
        this.id = id;
        this.visitor = visitor;
        this.timestamp = timestamp;
    }
}
