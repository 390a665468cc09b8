/*
 * Groups a name, a LikesClass and a Firebase Timestamp. All three are set once in the constructor
 * and read through public final fields.
 */
package app.likes;

import com.chat.chinadating.Likes.LikesClass;

import com.google.firebase.Timestamp;

public final class LikesResult {
    public final String name;
    public final LikesClass likesClass;
    public final Timestamp info;


    public LikesResult(String name, LikesClass likesClass, Timestamp info) {
        this.name = name;
        this.likesClass = likesClass;
        this.info = info;
    }
}
