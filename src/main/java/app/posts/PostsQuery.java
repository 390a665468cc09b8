/*
 * Immutable carrier that pairs a key with a PostsClass value and a Firebase Timestamp, each fixed
 * at construction.
 */
package app.posts;

import com.chat.chinadating.Posts.PostsClass;

public final class PostsQuery {
   public final String key;
   public final PostsClass posts;
   public final com.google.firebase.Timestamp request;

   public PostsQuery(String key, PostsClass posts, com.google.firebase.Timestamp request) {
      this.key = key;
      this.posts = posts;
      this.request = request;
   }
}
