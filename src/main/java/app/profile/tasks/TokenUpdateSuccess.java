package app.profile.tasks;

// The "me" tab's user: id (from the sign-in) and name (from the profile)
public final class TokenUpdateSuccess {
    public String userId;
    public String userName;
}
