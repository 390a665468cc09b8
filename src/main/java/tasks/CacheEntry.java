package tasks;

// A cached profile field or photo url (ProfileEditActivity.fieldCache / imageCache)
public final class CacheEntry {
    public final String data;

    public CacheEntry(String data) {
        this.data = data;
    }
}
