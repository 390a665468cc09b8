package app.posts;

import com.chat.chinadating.Posts.PostsClass;

public final class PostsQuery {
   public final String key;
   public final PostsClass posts;
   public final K3.r_2 request;

   public PostsQuery(String key, PostsClass posts, K3.r_2 request) {
      this.key = key;
      this.posts = posts;
      this.request = request;
   }
}
