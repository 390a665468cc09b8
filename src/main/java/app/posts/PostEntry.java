package app.posts;

/** A post-list entry (GenericCallbackAdapter 11 maps an entry to its content); written from that caller. */
public final class PostEntry {
    public Object content;
}
