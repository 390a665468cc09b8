/*
 * Holds one post as a Firestore document, with each field tied to a snake_case key by
 * @PropertyName on both the field and its getter. The class is read-only once built: values come
 * in through a constructor and leave through getters, and there are no setters. postDate is marked
 * @ServerTimestamp, so a post written with a null date gets the server's time. It is also
 * transient, so Java serialization of this Serializable class drops it.
 */
package com.chat.chinadating.Posts;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class PostsClass implements java.io.Serializable {

    @PropertyName("post_uid")
    private final String postUid;

    @PropertyName("post_user")
    private String postUser;

    @PropertyName("post_date")
    @ServerTimestamp
    private transient Timestamp postDate;

    @PropertyName("post_texts")
    private String postTexts;

    @PropertyName("post_image")
    private String postImage;

    @PropertyName("post_uname")
    private String postUname;

    @PropertyName("post_uthumb")
    private String postUthumb;

    /**
     * Firestore's object mapping needs a public no-argument constructor. postUid is final, so it
     * must be assigned here, and it starts as "".
     */
    public PostsClass() {postUid = "";}

    /**
     * The parameter order differs from the field order: the date comes first, then the uid, user,
     * text, image, name and thumbnail.
     */
    public PostsClass(final Timestamp postDate, final String postUid, final String postUser,
                      final String postTexts, final String postImage, final String postUname,
                      final String postUthumb) {
        this.postDate = postDate;
        this.postUid = postUid;
        this.postUser = postUser;
        this.postTexts = postTexts;
        this.postImage = postImage;
        this.postUname = postUname;
        this.postUthumb = postUthumb;
    }

    @PropertyName("post_date")
    public Timestamp getPostDate() {
        return this.postDate;
    }

    @PropertyName("post_image")
    public String getPostImage() {
        return this.postImage;
    }

    @PropertyName("post_texts")
    public String getPostTexts() {
        return this.postTexts;
    }

    @PropertyName("post_uid")
    public String getPostUid() {
        return this.postUid;
    }

    @PropertyName("post_uname")
    public String getPostUname() {
        return this.postUname;
    }

    @PropertyName("post_user")
    public String getPostUser() {
        return this.postUser;
    }

    @PropertyName("post_uthumb")
    public String getPostUthumb() {
        return this.postUthumb;
    }
}
