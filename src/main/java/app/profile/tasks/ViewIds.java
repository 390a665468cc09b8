package app.profile.tasks;

// The profile editor's field names (Firestore key = "user_" + name) and the views of its nine photo slots
// (photo, add icon, remove icon: layout activity_profile_edit)
public final class ViewIds {
    public static final String[] FIELDS = {
            "about", "activities", "appearance", "bodyart", "bodytype", "books", "company", "drinking", "education",
            "ethnicity", "eyecolor", "eyewear", "feature", "haircolor", "height", "income", "interests", "jobtitle",
            "language", "living", "looking", "marital", "movies", "musics", "religion", "relocation", "seeking", "sexual",
            "smoking", "sports", "starsign", "tvshows", "weight"};
    public static final int[] PHOTO_IDS = {2131296721, 2131296724, 2131296727, 2131296730, 2131296733, 2131296736,
            2131296739, 2131296742, 2131296745};
    public static final int[] ADD_ICON_IDS = {2131296722, 2131296725, 2131296728, 2131296731, 2131296734, 2131296737,
            2131296740, 2131296743, 2131296746};
    public static final int[] REMOVE_ICON_IDS = {2131296723, 2131296726, 2131296729, 2131296732, 2131296735, 2131296738,
            2131296741, 2131296744, 2131296747};
}
