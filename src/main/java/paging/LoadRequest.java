package paging;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Date;

/** One page request of the users grid: its filters, the page cursor (after) and, for a refresh, the last update seen (since). */
public final class LoadRequest {
    public final boolean fromServer;
    public final boolean byGender;
    public final boolean byLocation;
    public final String gender;
    public final String location;
    public final String locationField;
    public final DocumentSnapshot after;
    public final Date since;

    public LoadRequest(boolean fromServer, boolean byGender, boolean byLocation, String gender, String location,
            String locationField, DocumentSnapshot after, Date since) {
        this.fromServer = fromServer;
        this.byGender = byGender;
        this.byLocation = byLocation;
        this.gender = gender;
        this.location = location;
        this.locationField = locationField;
        this.after = after;
        this.since = since;
    }
}
