/*
 * Produces one page of chats for a PostImageLoader, either a fresh first page from Firestore or
 * the cached chats or the next page after lastDocument. It waits up to 5 s for the cache to finish
 * loading, then uses p.lock and p.loading so that only one query-backed load runs at a time. Calls
 * that find another load running get the cached first page instead.
 */
package app.chat;

import app.listeners.TaskRunnable;

import ui.listeners.AppExecutors;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.Query;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ChatLoadTask implements Callable {
  
  public final PostImageLoader repository ;
  
  public final boolean fromCache ;
  
  public ChatLoadTask(PostImageLoader repository, boolean fromCache) {
    this.repository = repository ;
    this.fromCache = fromCache ;
  }
  
  @Override
  public final Object call() throws Exception {
    PostImageLoader p = repository ;
    
    boolean fromCache = this.fromCache ;
    try {
      // The timeout result is ignored, so the load proceeds even if the cache is not ready; an
      // interrupt is re-flagged and loading continues.
      p.cache.loadedLatch.await(5L, TimeUnit.SECONDS) ;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt() ;
    }
    
    synchronized (p.lock) {
      // A fromCache load resets both cursors to start from the top and takes the flag even if
      // another load holds it.
      if (fromCache) {
        p.lastDocument = null ;
        p.pendingCursor.set(null) ;
        p.loading.set(true) ;
      } else if (p.loading.getAndSet(true)) {
        List list = (List) p.cache.cachedChats.get() ;
        // Returns before the try, so the other load's flag is not cleared; a null cache gives an
        // empty first page.
        return p.firstPage(list == null ? Collections.emptyList() : list) ;
      }
    }
    
    try {
      
      if (fromCache) {
        Query query = p.getReference() ;
        return query == null ? PostImageLoader.emptyPage() : p.pageFromSnapshot(Tasks.await(query.orderBy("user_datesent", Query.Direction.DESCENDING).limit(20L).get())
                ,true,null);
      }
      
      ChatResult v = p.cache.getChatsList() ;
      
      // When cached chats exist and no cursor is set, the cache is served at once and TaskRunnable
      // 28 is queued on the executor.
      if (!v.chats.isEmpty() && p.lastDocument == null) {
        AppExecutors.instance.execute(new TaskRunnable(p,28),2) ;
        return p.firstPage(v.chats) ;
      }
      
      Query query = p.getReference();
      
      // Queries the next 20 after lastDocument, or the first 20 if there is none; with no
      // reference it falls back to the cached chats.
      return query == null ? p.firstPage(v.chats) : p.pageFromSnapshot(Tasks.await((p.lastDocument != null ?
        query.orderBy("user_datesent" , Query.Direction.DESCENDING).limit(20L).startAfter(p.lastDocument) :
        query.orderBy("user_datesent", Query.Direction.DESCENDING).limit(20L) ).get()),false,v) ;
      
    } finally {
      // Runs even when Tasks.await throws, so a failed query never leaves the flag set.
      p.loading.set(false) ;
    }
  }
}
