package app.matches.tasks;

import ui.listeners.AppExecutors;

import app.listeners.TaskRunnable;
import app.listeners.UiTaskRunner;




import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

// The fields serve a different purpose per kind: 0 tracks a pending set, 1 lazily builds a data store, 2 describes a request.
public final class RequestHolder {
  public final Object url;
  public final Object options;
  public final Object headers;
  public final Object policy;
  public final Object header;
  public volatile Object instance;
  public final int kind;

  public RequestHolder(SharedPreferences preferences, Handler handler) {
      this.kind = 0;
      this.url = Collections.synchronizedSet(new HashSet());
      this.policy = new AtomicBoolean(false);
      this.options = new TaskRunnable(this, 6);
      this.header = preferences;
      this.headers = handler;
  }








  @Override
  public String toString() {
      if(this.kind != 2){
          return super.toString();
      }
      String method = (String)this.header;
      final String urlText = String.valueOf(this.url);
      return "Request{method=" + method + ", url=" + urlText + ", tags=" + (Map)this.options + "}";
  }

  public void clearPending() {
      if (header != null && instance != null) {
          ((AtomicBoolean) policy).set(false);
          Set<String> chatsCopy;
          synchronized ((Set<String>) url) {
              chatsCopy = new HashSet<>((Set<String>) url);
          }
          chatsCopy.remove((String) instance);
          AppExecutors.instance.execute(new UiTaskRunner(17, this, chatsCopy), 2);
      }
  }
  public void scheduleFlush() {
      if (((AtomicBoolean) policy).compareAndSet(false, true)) {
          ((Handler) headers).postDelayed((TaskRunnable) options, 2000);
      }
  }
}
