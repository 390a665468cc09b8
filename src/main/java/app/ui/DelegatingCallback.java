package app.ui;

import app.chat.ChatListFragment;
import app.chat.ChatUtils;
import app.chat.ChatsViewRunnable;
import app.chat.handlers.AccountBinding;
import app.chat.messages.DispatchTask;
import app.chat.messages.MessageResultCallback;
import app.listeners.DispatchCallback;
import app.posts.CommentsCallback;
import app.posts.PostViewHolder;
import app.tasks.ActionRunnable;
import app.tasks.PurchaseListener;
import app.posts.PostAdapterListener;


import ui.listeners.AppExecutors;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Nopes.NopesRepository;
import com.chat.chinadating.Nopes.NopeDeleteTask;
import com.chat.chinadating.Posts.CommentDeleteTask;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.CommentsRepository;
/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzie;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import appbar.ToolbarDelegate;
import appbar.TokenUpdateSuccess;

import billing.BillingClient;
import billing.BillingResult;
import billing.BillingRunnable;
import billing.ProductDetailsBuilder;
import billing.ProductParams;
import billing.ResultListener;

import datastore.DataSource;
*/

import app.chat.ActivityCommentsBinding;

/* LIBRARY CODE (imports of the library code below, merged here by R8): out of the build, see README
import events.ChangeListener;

import util.CacheUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import menu.MenuCallback;
import menu.MenuItemListener;
import menu.PopupMenuModel;
import menu.SubMenuModel;

import params.CommentsActivityHolder;

import popup.PopupPresenter;
import popup.ProfileDialogListener;

import wrapper.PopupMenuWrapper;

import notifier.NotifierSession;

import observers.CallbackObserver;

import json.JsonOptions;
import json.JsonWriter;

import observable.ObservableCreate;
import observable.ObservableSubscribeOn;
import observable.ObservableSubscriber;

import disposables.CompositeDisposable;

import schedulers.IoSchedulers;

import threading.IoScheduler;

import adapter.AdapterListener;
import adapter.AdapterNotifier;

import callbacks.ErrorCallback;

import reactive.ViewFinder;
import reactive.ModuleFactory;
import reactive.ModuleProvider;

import provider.Provider;
import provider.Providers;

import refs.ActivityRef;

import flow.DataSnapshot;

import suspend.SuspendWrapper;

import scoped.ScopedFactory;

import coroutines.CoroutineContinuation;

import functions.SuspendBlock;

import predicates.Predicate;
*/
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import updaters.ViewUpdater;
import util.CacheUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves several unrelated callback roles at once, and each role casts the target to a different
 * type. An instance must only receive the calls that match its target, or the cast throws
 * ClassCastException.
 */
public final class DelegatingCallback implements BillingClientStateListener, PostAdapterListener {

	// Selects which of the merged behaviours the shared callbacks run.
	public final int kind;
	/**
	 * No method checks the type of this before casting it.
	 */
	public final Object target;

	/* LIBRARY CODE (a listener set (kind 7) and the emoji2 initializer's dagger component (kind 22), merged here by R8): out of the build, see README
	public DelegatingCallback() {
		this.kind = 7;
		this.target = new LinkedHashSet<>();
	}

	public DelegatingCallback(EmojiCompatInitializer module) {
		this.kind = 22;
		ModuleProvider moduleProvider = new ModuleProvider(module);
		Provider firstProvider = Providers.singleton(new ModuleFactory(moduleProvider, 1));
		Provider scopedProvider = Providers.singleton(new ScopedFactory(11, moduleProvider, firstProvider));
		Provider secondProvider = Providers.singleton(new ModuleFactory(moduleProvider, 0));
		Provider wrapperProvider = Providers.singleton(new PopupMenuWrapper(false, scopedProvider, secondProvider, moduleProvider));
		this.target = Providers.singleton(new ActivityRef(wrapperProvider, 28));
	}
	*/

	public DelegatingCallback(Object t, int i) {
		// Only onSearchQuery reads kind. Kind 18 takes the nopes path and every other value takes
		// the comments path.
		this.kind = i;
		this.target = t;
	}

	/* LIBRARY CODE (datastore PreferenceDataStore (kind 1), merged here by R8): out of the build, see README
	private final void onMenuClosed(PopupMenuModel menu) {
	}

	@Override
	public DataSnapshot getData() {
		return ((DataSource) this.target).getData();
	}

	@Override
	public Object execute(SuspendBlock block, CoroutineContinuation continuation) {
		return ((DataSource) this.target).execute(new SuspendWrapper(block, null), continuation);
	}
	*/

	@Override
	public boolean isNotBusy() {
		// The holder counts as busy while it is bound.
		return ! ((PostViewHolder) this.target).isBound();
	}

	/**
	 * When the holder has no like state, nothing is posted.
	 */
	@Override
	public void refreshData() {
		PostViewHolder holder = (PostViewHolder) this.target;
		if (holder.likeState != null) {
			ActionRunnable runnable = new ActionRunnable(this, 14);
			AppExecutors.instance.post(new DispatchTask(11, holder, runnable));
		}
	}

	@Override
	public void setItemState(int pos, boolean show, int animate) {
		((PostViewHolder) this.target).saveLikeState(pos, show, animate);
	}

	@Override
	public void onBillingServiceDisconnected() {
		SubscriptionActivity activity = (SubscriptionActivity) this.target;
		// Reconnects only while the activity is alive. Passing this means the retried connection
		// reports back into these same callbacks, so disconnects keep retrying until the flag
		// turns false.
		if (activity.isAlive.get()) {
			activity.billingClient.startConnection(this);
		}
	}

	/* LIBRARY CODE (material swipe-dismiss, recyclerview AsyncListDiffer callback, firebase-components listener set, firebase-encoders-json, appcompat menu callbacks (kinds 3, 4), a class predicate, merged here by R8): out of the build, see README
	public void onHideClick(View view) {
		if (view.getParent() != null) {
			view.setVisibility(View.GONE);
		}
		((NotifierSession) this.target).update(0);
	}

	@Override
	public void onRangeInserted(int startPosition, int itemCount) {
		((AdapterNotifier) this.target).dispatchInserted(startPosition, itemCount);
	}

	@Override
	public void onRangeRemoved(int startPosition, int itemCount) {
		((AdapterNotifier) this.target).updateCallback.onRemoved(startPosition, itemCount);
	}

	@Override
	public void onRangeChanged(int startPosition, int itemCount) {
		((AdapterNotifier) this.target).updateCallback.onChanged(startPosition, itemCount, null);
	}

	@Override
	public void onItemMoved(int fromPos, int toPos) {
		((AdapterNotifier) this.target).dispatchMoved(fromPos, toPos);
	}

	public synchronized void removeListener(ChangeListener listener) {
		((LinkedHashSet) this.target).remove(listener);
	}

	public String toJson(Object value) {
		StringWriter writer = new StringWriter();
		try {
			JsonOptions options = (JsonOptions) this.target;
			JsonWriter jsonWriter = new JsonWriter(writer, options.objectEncoders, options.valueEncoders, options.fallbackEncoder, options.ignoreNullValues);
			jsonWriter.write(value);
			jsonWriter.endNesting();
			jsonWriter.output.flush();
		} catch (IOException e) {
			// writing into a StringWriter is not expected to fail
		}
		return writer.toString();
	}

	@Override
	public void onMenuModeChange(PopupMenuModel menu, boolean overflow) {
		switch (this.kind) {
			case 3:
				((ToolbarDelegate) this.target).checkCloseActionMenu(menu);
				return;
			default: {
				if (menu instanceof SubMenuModel) {
					((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
				}
				MenuCallback callback = ((PopupPresenter) this.target).callback;
				if (callback != null) {
					callback.onMenuModeChange(menu, overflow);
				}
				return;
			}
		}
	}

	@Override
	public boolean onMenuOpened(PopupMenuModel menu) {
		switch (this.kind) {
			case 3: {
				Window.Callback callback2 = ((ToolbarDelegate) this.target).window.getCallback();
				if (callback2 != null) {
					// 108 is the support action bar feature id
					callback2.onMenuOpened(108, menu);
				}
				return true;
			}
			default: {
				PopupPresenter presenter = (PopupPresenter) this.target;
				boolean searchOpen = false;
				if (menu != presenter.menu) {
					MenuCallback callback = presenter.callback;
					if (callback != null) {
						searchOpen = callback.onMenuOpened(menu);
					}
				}
				return searchOpen;
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(PopupMenuModel menu, MenuItem item) {
		switch (this.kind) {
			case 4:
				return false;
			default:
				ProfileDialogListener listener = (ProfileDialogListener) ((PopupMenuWrapper) this.target).menuItemClickListener;
				return listener != null ? listener.onMenuItemClick(item) : false;
		}
	}

	@Override
	public void onMenuPrepared(PopupMenuModel menu) {
		switch (this.kind) {
			case 4: {
				TokenUpdateSuccess actionBar = (TokenUpdateSuccess) this.target;
				boolean open = actionBar.decorToolbar.toolbar.isOverflowMenuShowing();
				Window.Callback callback = actionBar.windowCallback;
				if (open) {
					callback.onPanelClosed(108, menu);
				}
				else if (callback.onPreparePanel(0, null, menu)) {
					callback.onMenuOpened(108, menu);
				}
				return;
			}
			default:
				return;
		}
	}

	@Override
	public boolean accepts(Object item) {
		return ((Class) this.target).isInstance(item);
	}
	*/

	@Override
	public void onBillingSetupFinished(BillingResult res) {
		SubscriptionActivity activity = (SubscriptionActivity) this.target;
		// Results that arrive after the activity is gone are dropped here, before anything else
		// runs.
		if (! activity.isAlive.get()) {
			return;
		}
		// Response code 0 is the billing library's OK. Any other code skips both queries and the
		// profile fetch.
		if (res.getResponseCode() == 0) {
			AtomicBoolean alive = activity.isAlive;
			// The flag is read again here, and again before the product query. If it turns false,
			// only the later query steps are skipped.
			if (alive.get()) {
				BillingClient client = activity.billingClient;
				PurchaseListener task = new PurchaseListener(activity);
				long timeout = 30000;
				// a null result means the request could not be scheduled
				client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), task::acknowledgePendingPurchases);
			}

			if (alive.get()) {
				QueryProductDetailsParams.Product.Builder productDetailsBuilder = QueryProductDetailsParams.Product.newBuilder();
				productDetailsBuilder.setProductId("subscription_verified");
				productDetailsBuilder.setProductType("subs");
				QueryProductDetailsParams.Product verifiedParams = productDetailsBuilder.build();
				QueryProductDetailsParams.Product.Builder vipBuilder = QueryProductDetailsParams.Product.newBuilder();
				vipBuilder.setProductId("subscription_vip");
				vipBuilder.setProductType("subs");
				// Both subscription products are requested in a single details query, and both use
				// the "subs" type.
				List list3 = Arrays.asList(new QueryProductDetailsParams.Product[]{verifiedParams, vipBuilder.build()});
				QueryProductDetailsParams.Builder dialogBuilder = QueryProductDetailsParams.newBuilder();
				dialogBuilder.setProductList(list3);
				QueryProductDetailsParams productQuery = dialogBuilder.build();
				// A fresh listener is used, separate from the one the purchases query was given.
				activity.billingClient.queryProductDetailsAsync(productQuery, new PurchaseListener(activity));
			}

			// Runs whenever setup succeeded, even if either query was skipped because the flag had
			// turned false.
			activity.fetchUserProfile();
		}
	}

	/* LIBRARY CODE (firebase-messaging instance-id RPC continuation, merged here by R8): out of the build, see README
	@Override
	public Object then(Task task) {
		Object ret = null;
		try {
			BaseBundle extras = (Bundle) task.getResult(IOException.class);
			if (extras == null) {
				throw new IOException("SERVICE_NOT_AVAILABLE");
			}
			String regId = extras.getString("registration_id");
			if (regId == null) {
				regId = extras.getString("unregistered");
				if (regId == null) {
					String error = extras.getString("error");
					if ("RST".equals(error)) {
						throw new IOException("INSTANCE_ID_RESET");
					}
					else if (error != null) {
						throw new IOException(error);
					}
					else {
						String extrasString = String.valueOf(extras);
						int length = extrasString.length();
						String str3 = "FirebaseInstanceId";
						StringBuilder strB2 = new StringBuilder(length + 21);
						strB2.append("Unexpected response: ");
						strB2.append(extrasString);
						String str4 = strB2.toString();
						Throwable tempTh = new Throwable();
						Log.w(str3, str4, tempTh);

						throw new IOException("SERVICE_NOT_AVAILABLE");
					}
				}
			}
			ret = regId;
		} catch (Throwable th) {
			// rethrow checked exceptions unchanged
			throwSneakyException(th);
		}
		return ret;
	}
	*/

	public void onLoadResult(boolean res, boolean hasData, String error) {
		ChatListFragment fragment = (ChatListFragment) this.target;
		// With data present, the error string decides between retrying and showing the error. If a
		// refresh was in progress, listening restarts and the refresh indicator is hidden.
		if (hasData) {
			boolean canRetry = ChatUtils.isRetryable(error);
			if (canRetry) {
				fragment.retryLoad();
			}
			else {
				fragment.showError(error);
			}
			if (fragment.refreshing) {
				fragment.startListening();
				fragment.hideRefresh();
			}
		}
		else {
			ActivityCommentsBinding binding = fragment.binding;
			// Without a binding the view is gone. The method returns before anything else changes,
			// including the retry counter.
			if (binding == null) {
				return;
			}
			// A true result only keeps the spinner running during a refresh and changes nothing
			// else.
			if (res) {
				if (fragment.refreshing) {
					((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
				}
			}
			else {
				// A false result resets the retry counter to 0 first, then stops the spinner and
				// updates the empty state.
				fragment.retryCount.set(0);
				((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
				fragment.updateEmptyState();
				if (fragment.refreshing) {
					fragment.startListening();
					fragment.scrollToTop();
					fragment.hideRefresh();
				}
				else if (!fragment.needsReload) {
					fragment.needsReload = true;
					fragment.scrollToTop();
					((RecyclerView) fragment.binding.chatsList).post(new ChatsViewRunnable(fragment, 10));
				}
			}
		}
	}

	public void openChat(String chatId) {
		// Despite its name, this only dismisses the progress dialog and then shows the given
		// string as a toast. Nothing is opened.
		MessageActivity activity = ((MessageResultCallback) this.target).activity;
		activity.dismissProgressDialog();
		activity.showToast(chatId);
	}

	public void onSearchQuery(String query) {
		switch (this.kind) {
			case 18: {
				NopesActivity nopesActivity = (NopesActivity) this.target;
				// TextUtils.isEmpty treats null as empty, so null and "" queries both do nothing.
				if (TextUtils.isEmpty(query)) {
					return;
				}
				if (!nopesActivity.isActive()) {
					return;
				}
				NopesRepository repository = nopesActivity.repository;
				// Two separate task instances are built from the same repository and query. One is
				// the Completable's source, and the other runs on completion.
				NopeDeleteTask deleteTask = new NopeDeleteTask(repository, query);
				Completable create = Completable.create(deleteTask);
				NopeDeleteTask task = new NopeDeleteTask(repository, query);
				// subscribeOn runs the work on the io scheduler. observeOn at subscribe delivers
				// the success and error callbacks on the main thread.
				Completable observable = create.doOnComplete(task).subscribeOn(Schedulers.io());
				Scheduler disposable = AndroidSchedulers.mainThread();
				DispatchCallback dispatchCallback = new DispatchCallback(24, nopesActivity, query);
				ViewUpdater errorCallback = new ViewUpdater(nopesActivity, 0);
				Disposable observer = observable.observeOn(disposable).subscribe(dispatchCallback, errorCallback);
				Objects.requireNonNull(observer, "observer is null");
				try {
					/* Library code (rxjava, the subscribe the chain above does): out of the build, see README.
					observable.subscribeActual(new ObservableSubscriber(observer, disposable));
					*/
				} catch (NullPointerException e) {
					throw e;
				} catch (Throwable th) {
					throw CacheUtils.wrapError(th, th, "Actually not, but can't pass out an exception otherwise...", th);
				}
				// The subscription is kept in the activity's disposables so it can be cleared
				// along with them.
				nopesActivity.disposables.add(observer);
				break;
			}
			default: {
				CommentsActivity commentsActivity = (CommentsActivity) this.target;
				// Skips null or empty queries and activities that report they cannot update, so no
				// work is scheduled in those cases.
				if (query != null && !query.isEmpty() && commentsActivity.canUpdate()) {

					CommentsRepository repository2 = commentsActivity.repository;
					CommentDeleteTask deleteTask2 = new CommentDeleteTask(repository2, query);
					Completable create2 = Completable.create(deleteTask2);
					CommentDeleteTask task2 = new CommentDeleteTask(repository2, query);
					Completable observable2 = create2.doOnComplete(task2).subscribeOn(Schedulers.io());
					Scheduler disposable = AndroidSchedulers.mainThread();
					// Same chain as the nopes path, but with the comments repository, callback
					// kind 26 and a comments-specific error callback.
					DispatchCallback dispatchCallback2 = new DispatchCallback(26, commentsActivity, query);
					CommentsCallback commentsCallback = new CommentsCallback(commentsActivity, 0);
					Disposable observer = observable2.observeOn(disposable).subscribe(dispatchCallback2, commentsCallback);
					Objects.requireNonNull(observer, "observer is null");
					try {
						/* Library code (rxjava, the subscribe the chain above does): out of the build, see README.
						observable2.subscribeActual(new ObservableSubscriber(observer, disposable));
						*/
					} catch (NullPointerException e) {
						throw e;
					} catch (Throwable th) {
						throw CacheUtils.wrapError(th, th, "Actually not, but can't pass out an exception otherwise...", th);
					}
					// Kept in the comments activity's disposables, just as the nopes path keeps
					// its own.
					commentsActivity.disposables.add(observer);
				}
				break;
			}
		}
	}

	/* LIBRARY CODE (the sneaky throw of that continuation, merged here by R8): out of the build, see README
	private static <T extends Throwable> RuntimeException throwSneakyException(Throwable thrown) throws T {
		throw (T) thrown;
	}
	*/
}
