package app.matches.tasks;

import ui.listeners.AppExecutors;

import app.listeners.TaskRunnable;
import app.listeners.UiTaskRunner;

/* Library code (datastore-preferences / okhttp, imports of RequestHolder kinds 1 and 2): out of the build, see README.
import app.ui.DelegatingCallback;

import app.async.TaskScope;
import app.config.DataStoreConfig;
import app.datastore.DataStore;
import app.datastore.MigrationTask;
import app.datastore.StoreHandler;
import app.defaults.DefaultHandler;
import app.functions.Mapper;
import app.reflect.PropertyRef;
import app.storage.FileProducer;
import app.wrappers.FileSource;

import app.util.FragmentUtils;
*/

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
  /**
   * volatile so a value written on one thread is seen by clearPending on another without a lock.
   */
  public volatile Object instance;
  public final int kind;

  /**
   * Kind 0: url is the pending set, policy the flush-scheduled flag, options the TaskRunnable
   * posted as the flush, header the preferences and headers the handler it runs on. instance
   * starts null.
   */
  public RequestHolder(SharedPreferences preferences, Handler handler) {
      this.kind = 0;
      // The synchronized wrapper makes single calls atomic, but copying or iterating needs a lock
      // on the set itself, as clearPending takes.
      this.url = Collections.synchronizedSet(new HashSet());
      this.policy = new AtomicBoolean(false);
      this.options = new TaskRunnable(this, 6);
      this.header = preferences;
      this.headers = handler;
  }

  /* Library code (datastore-preferences PreferenceDataStoreSingletonDelegate, okhttp Request: kinds 1 and 2): out of the build, see README.
  public RequestHolder(String name, DataStoreConfig config, Mapper migrationsFactory, TaskScope scope) {
      this.kind = 1;
      FragmentUtils.checkParameter(name, "name");
      this.url = name;
      this.header = config;
      this.headers = migrationsFactory;
      this.policy = scope;
      this.options = new Object();
  }

  public RequestHolder(app.binding.ActivityBinding activityBinding) {
      this.kind = 2;
      this.url = (app.http.RequestUrl)activityBinding.url;
      this.header = (String)activityBinding.method;
      app.http.body.RequestBody requestBody = (app.http.body.RequestBody)activityBinding.body;
      app.http.builder.HeadersBuilder headersBuilder = ((app.http.builder.HeadersBuilder)activityBinding.headers);
      headersBuilder.getClass();
      this.headers = new app.http.RequestHeaders(headersBuilder);
      this.policy = requestBody;
      byte[] bytes = app.http.util.ByteArrays.DEFAULT;
      Map tags = (Map)activityBinding.tags;
      this.options = tags.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap(tags));
  }

  public DelegatingCallback getValue(Object thisRef, PropertyRef property) {
      Context context = (Context) thisRef;
      FragmentUtils.checkParameter(context, "thisRef");
      FragmentUtils.checkParameter(property, "property");
      DelegatingCallback store = (DelegatingCallback) this.instance;
      if (store == null) {
          Object lock = this.options;
          synchronized (lock) {
              store = (DelegatingCallback) this.instance;
              if (store == null) {
                  final Context applicationContext = context.getApplicationContext();
                  StoreHandler handler = (DataStoreConfig) this.header;
                  Mapper migrationsFactory = (Mapper) this.headers;
                  FragmentUtils.checkValue(applicationContext, "applicationContext");
                  List migrations = (List) migrationsFactory.invoke(applicationContext);
                  TaskScope scope = (TaskScope) this.policy;
                  FileProducer producer = new FileProducer(applicationContext, this);
                  FragmentUtils.checkParameter(migrations, "migrations");
                  FragmentUtils.checkParameter(scope, "scope");
                  FileSource source = new FileSource(producer, 3);
                  if (handler == null) {
                      handler = new DefaultHandler(16);
                  }

                  List tasks = com.bumptech.glide.c_2.u(new MigrationTask(migrations, null));
                  DataStore dataStore = new DataStore(source, tasks, handler, scope);
                  store = new DelegatingCallback(dataStore, 1);
                  this.instance = store;
              }

              store = (DelegatingCallback) this.instance;
              FragmentUtils.checkNotNull(store);
          }
      }

      return store;
  }

  public app.binding.ActivityBinding toBuilder() {
      app.binding.ActivityBinding activityBinding = new app.binding.ActivityBinding(false);
      activityBinding.tags = Collections.emptyMap();
      activityBinding.url = (app.http.RequestUrl)this.url;
      activityBinding.method = (String)this.header;
      activityBinding.body = (app.http.body.RequestBody)this.policy;
      Map tags = (Map)this.options;
      activityBinding.tags = (Map)(tags.isEmpty() ? Collections.emptyMap() : new LinkedHashMap(tags));
      activityBinding.headers = ((app.http.RequestHeaders)this.headers).newBuilder();
      return activityBinding;
  }
  */

  @Override
  public String toString() {
      // Only kind 2 describes a request; other kinds return Object's identity string.
      if(this.kind != 2){
          return super.toString();
      }
      String method = (String)this.header;
      final String urlText = String.valueOf(this.url);
      return "Request{method=" + method + ", url=" + urlText + ", tags=" + (Map)this.options + "}";
  }

  public void clearPending() {
      // instance is the id left out of the copy; without it or the preferences the call does
      // nothing.
      if (header != null && instance != null) {
          ((AtomicBoolean) policy).set(false);
          Set<String> chatsCopy;
          // The copy is taken under the set's own lock, so concurrent adds cannot throw
          // ConcurrentModificationException during it.
          synchronized ((Set<String>) url) {
              chatsCopy = new HashSet<>((Set<String>) url);
          }
          // Only the copy loses this id; the shared set keeps it.
          chatsCopy.remove((String) instance);
          // The task gets the copy, so later changes to the shared set do not reach it.
          AppExecutors.instance.execute(new UiTaskRunner(17, this, chatsCopy), 2);
      }
  }
  public void scheduleFlush() {
      // compareAndSet lets only the first call post the flush; later calls are dropped until
      // policy is reset to false, as clearPending does.
      if (((AtomicBoolean) policy).compareAndSet(false, true)) {
          ((Handler) headers).postDelayed((TaskRunnable) options, 2000);
      }
  }
}
