package app.posts;

import com.chat.chinadating.Posts.CommentsClass;

public final class CommentsQuery {
   public final String key;
   public final CommentsClass comments;
   public final K3.r_2 request;

   public CommentsQuery(String key, CommentsClass comments, K3.r_2 request) {
      this.key = key;
      this.comments = comments;
      this.request = request;
   }
}
