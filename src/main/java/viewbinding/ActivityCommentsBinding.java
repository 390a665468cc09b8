package viewbinding;

// Not a view binding: R8's holder of four values (kind 1: the notification alert settings alert_match, alert_chats,
// alert_likes, alert_visits read from the settings file cache, MappedKeyValueStore.getAlerts)
public final class ActivityCommentsBinding {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public ActivityCommentsBinding(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }
}
