package keys;

// Key and size helpers of the caches and settings (R8 had outlined them)
public final class KeyUtils {
    // The privacy settings, by code 1..12 (PrivacyActivity.settingKeys), as stored in users/{uid}
    static final String[] SETTING_NAMES = {
            "share_birthage", "share_location", "share_visits", "allow_country", "allow_premium", "allow_verified",
            "block_genders", "block_photos", "block_stranger", "show_match", "show_profile", "show_status"
    };

    private KeyUtils() {
    }

    public static String concat(String prefix, String id) {
        return prefix + id;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    // Capacity of a hash map that holds size entries without growing
    public static int scaledCapacity(int size, int multiplier, int divisor, int extra) {
        return size * multiplier / divisor + extra;
    }

    public static String settingName(int code) {
        return SETTING_NAMES[code - 1];
    }
}
