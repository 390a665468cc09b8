package holders;

// R8's holder (values, kind); kind 3: the privacy setting values in the order of PrivacyActivity.settingKeys, read
// from the settings file cache (MappedKeyValueStore.getCategories). Not the report adapters' callbacks.CommentsActivityHolder
public final class CommentsActivityHolder {
    public final Object values;
    public final int kind;

    public CommentsActivityHolder(Object values, int kind) {
        this.values = values;
        this.kind = kind;
    }
}
