/*
 * Re-checks a post row after a hop through its view. A mode 0 task posts a mode 1 copy to the
 * row's itemView. That copy starts a PostItemTask only if the row is still valid.
 */
package app.posts;

import ui.listeners.AppExecutors;

public final class RefreshTask implements Runnable {
   // 0 posts the check to the view, otherwise runs the check
   public final int mode;
   public final String key;
   public final PostViewHolder holder;

   public RefreshTask(String key, PostViewHolder holder) {
      this.mode = 1;
      this.key = key;
      this.holder = holder;
   }

   /**
    * Argument order picks the mode: the holder-first constructor gives mode 0, and the key-first
    * one gives mode 1.
    */
   public RefreshTask(PostViewHolder holder, String key) {
      this.mode = 0;
      this.holder = holder;
      this.key = key;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         this.holder.itemView.post(new RefreshTask(this.key, this.holder));
         break;
      default:
         // The row must still show the same key, be bound and have a post uid, so work queued
         // before a rebind is skipped.
         if (this.key.equals(this.holder.cachedKey) && this.holder.isBound() && this.holder.postUid != null) {
            AppExecutors.instance.execute(new PostItemTask(this.holder, 6), 2);
         }
      }

   }
}
