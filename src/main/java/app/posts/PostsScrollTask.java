/*
 * Runs one of two follow-ups for a PostsFragment chosen by kind: 0 scrolls the list to the top
 * when the fragment is ready, and any other value refreshes the visible likes.
 */
package app.posts;

import androidx.recyclerview.widget.RecyclerView;

public final class PostsScrollTask extends Object
    implements Runnable {
  public final int kind;
  public final PostsFragment owner;

  public PostsScrollTask(PostsFragment fragment, int type) {
    this.kind = type;
    this.owner = fragment;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        PostsFragment f = this.owner;
        if (f.isReady()) {
          ((RecyclerView) f.binding.recyclerView).scrollToPosition(0);
        }
        return;
      }
      default: {
        this.owner.refreshVisibleLikes();
      }
    }
  }
}
