package app.users;

/** The users-grid filters read from the user's own document (show_location, show_gender). */
public final class UserFilters {
    public boolean filterByLocation;
    public boolean filterByGender;
    public String location;
    public String locationField;
    public String gender;
}
