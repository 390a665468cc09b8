package menus;

import com.chat.chinadating.Posts.PostViewHolder;

/** A user-post field edit sent to Firestore: the row, the field and its new value (read back by the result handlers). */
public final class PopupMenuWrapper {
    public final PostViewHolder holder;
    public final String key;
    public final String value;

    public PopupMenuWrapper(PostViewHolder holder, String key, String value) {
        this.holder = holder;
        this.key = key;
        this.value = value;
    }
}
