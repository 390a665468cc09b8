/*
 * Immutable carrier that pairs a key with a CommentsClass value and a Firebase Timestamp, each set
 * once in the constructor.
 */
package app.posts;

import com.chat.chinadating.Posts.CommentsClass;

public final class CommentsQuery {
   public final String key;
   public final CommentsClass comments;
   public final com.google.firebase.Timestamp timestamp;

   public CommentsQuery(String key, CommentsClass comments, com.google.firebase.Timestamp request) {
      this.key = key;
      this.comments = comments;
      this.timestamp = request;
   }
}
