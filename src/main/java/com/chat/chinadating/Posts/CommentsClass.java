/*
 * Maps a comment document in Firestore to Java fields. @PropertyName links each field to its
 * snake_case document name. Firestore's toObject relies on the public no-argument constructor and
 * the setters, as parseSnapshot uses it.
 */
package com.chat.chinadating.Posts;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

public final class CommentsClass implements java.io.Serializable {
    @PropertyName("comment_user")
    private String commentUser;

    @PropertyName("comment_texts")
    private String commentTexts;

    @PropertyName("comment_post")
    private String commentPost;

    /**
     * Stored in the document as comment_uthumb. parseSnapshot treats values of 10 characters or
     * fewer as no image.
     */
    @PropertyName("comment_uthumb")
    private String commentImage;

    @PropertyName("user_name")
    private String userName;

    @PropertyName("comment_date")
    @ServerTimestamp
    private transient Timestamp commentDate;

    /**
     * Required for Firestore's toObject mapping.
     */
    public CommentsClass() {
    }

    @PropertyName("comment_date")
    public Timestamp getCommentDate() {
        return commentDate;
    }

    @PropertyName("comment_date")
    public void setCommentDate(Timestamp commentDate) {
        this.commentDate = commentDate;
    }

    public CommentsClass(String commentUser, String commentTexts,  String commentPost,
                         String commentImage, Timestamp commentDate, String userName) {
        this.commentUser = commentUser;
        this.commentTexts = commentTexts;
        this.commentPost = commentPost;
        this.commentImage = commentImage;
        this.userName = userName;
        this.commentDate = commentDate;
    }

    @PropertyName("comment_uthumb")
    public String getCommentImage() {
        return commentImage;
    }

    @PropertyName("comment_post")
    public String getCommentPost() {
        return commentPost;
    }

    @PropertyName("comment_texts")
    public String getCommentTexts() {
        return commentTexts;
    }

    @PropertyName("comment_user")
    public String getCommentUser() {
        return commentUser;
    }

    @PropertyName("user_name")
    public String getUserName() {
        return userName;
    }

    @PropertyName("comment_uthumb")
    public void setCommentImage(String commentImage) {
        this.commentImage = commentImage;
    }

    @PropertyName("comment_post")
    public void setCommentPost(String commentPost) {
        this.commentPost = commentPost;
    }

    @PropertyName("comment_texts")
    public void setCommentTexts(String commentTexts) {
        this.commentTexts = commentTexts;
    }

    @PropertyName("comment_user")
    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    @PropertyName("user_name")
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
