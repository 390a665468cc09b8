package app.profile.tasks;

// The profile screen's keys: KEYS are the nine photo fields of a user document (ProfileActivity's carousel, in slot
// order: user_cover, user_cover1..8, as ProfileEditActivity uploads them); the other tables name the intent extras
// under which chat's DispatchTask 25 passes a loaded profile (its fields, its photos, optional flags and the viewer's
// own name/thumb) to ProfileActivity. The extra names are a guess: ProfileActivity reads only user_profile_uid (the document's user_uid).
public final class ProfileExtras {
    public static final String[] KEYS = {"user_cover", "user_cover1", "user_cover2", "user_cover3", "user_cover4",
            "user_cover5", "user_cover6", "user_cover7", "user_cover8"};
    public static final String[] mapKeys = {"user_name", "user_image", "user_thumb", "user_gender", "user_birthday",
            "user_birthage", "user_city", "user_state", "user_country", "user_country_code", "user_location",
            "user_status", "user_profession", "user_about", "user_activities", "user_appearance", "user_bodyart",
            "user_bodytype", "user_books", "user_company", "user_drinking", "user_education", "user_ethnicity",
            "user_eyecolor", "user_eyewear", "user_feature", "user_haircolor", "user_height", "user_income",
            "user_interests", "user_jobtitle", "user_language", "user_living", "user_looking", "user_marital",
            "user_movies", "user_musics", "user_religion", "user_relocation", "user_seeking", "user_sexual",
            "user_smoking", "user_sports", "user_starsign", "user_tvshows", "user_weight"};
    public static final String[] extraNames = mapKeys;
    public static final String[][] pairedKeys = {{"user_cover", "image_cover0"}, {"user_cover1", "image_cover1"},
            {"user_cover2", "image_cover2"}, {"user_cover3", "image_cover3"}, {"user_cover4", "image_cover4"},
            {"user_cover5", "image_cover5"}, {"user_cover6", "image_cover6"}, {"user_cover7", "image_cover7"},
            {"user_cover8", "image_cover8"}};
    public static final String[] optionalKeys = {"user_premium", "user_locked", "user_uid"};
    public static final String[] optionalExtraNames = {"user_premium", "user_locked", "user_profile_uid"};
    public static final String[] localKeys = {"user_name", "user_thumb"};
    public static final String[] localExtraNames = {"current_user_name", "current_user_thumb"};

    private ProfileExtras() {
    }
}
