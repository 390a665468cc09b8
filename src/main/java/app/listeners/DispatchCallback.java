/*
 * Bundles many unrelated callbacks into one final class that implements seven interfaces from
 * RxJava, the Tasks API, Android widgets and the billing library. Each instance carries an int
 * kind plus two untyped slots, target and extra, whose meaning depends on the kind and on which
 * interface method is invoked. Page loads go through get(), which takes a permit from the loader's
 * semaphore and wraps Firestore Task reads in Singles through subscribe(); cache reads are chained
 * through apply() with kind 7, which falls back to the server when the result is empty. run()
 * removes one keyed row from a list-backed screen, then() drives a recursive Storage folder delete
 * or a profile document update, and the rest update an age label or react to product details.
 * Callers must pair kind, target and extra correctly, because every callback method casts them
 * without checks.
 */
package app.listeners;

import android.content.Context;
/* Library code (datatransport, firebase-common): imports, out of the build, see README.
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Trace;
*/
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import app.blocks.BlockItem;
/* Library code (firebase-messaging): import, out of the build, see README.
import collections.PendingMap;
*/
import com.chat.chinadating.Blocks.BlocksActivity;
import com.chat.chinadating.Delete.DeleteActivity;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Favorite.FavoritesActivity;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.UserPostsActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedUserDelete;
import com.chat.chinadating.Reports.ReportedUsersActivity;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
/* Library code (firebase-functions): import, out of the build, see README.
import com.google.firebase.functions.FunctionsRegistrar;
*/
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
/* Library code (firebase-components, firebase-messaging, datatransport): imports, out of the build, see README.
import components.ComponentSpec;
import components.QualifiedKey;
import components.Registrar;
import dedupe.RequestTracker;
import dispatch.Signal;
import dispatch.SignalListener;
*/
import app.favorites.FavoritesItem;
/* Library code (datatransport): import, out of the build, see README.
import functions.InterruptibleTask;
*/
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
/* Library code (datatransport): import, out of the build, see README.
import health.DropReason;
*/
import app.likes.LikesResult;
import app.loves.LovesResult;
import app.screens.MatchItem;
import items.NopeItem;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import paging.LoadMapper;
import paging.LoadRequest;
import paging.QueryLoader;
import app.posts.CommentsQuery;
import app.posts.PostsQuery;
/* Library code (datatransport): import, out of the build, see README.
import priority.Priority;
*/
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Supplier;
/* Library code (firebase-common, datatransport): imports, out of the build, see README.
import runtime.ComponentLookup;
import runtime.EventBuilder;
import store.EventStore;
import store.MetadataEntry;
import store.PersistedEvent;
import store.StoreConfig;
import store.StoreFunction;
*/
/* Library code (datatransport): imports, out of the build, see README.
import transport.EventContext;
import transport.TransportEvent;
*/
import app.chat.handlers.FailureDispatcher;
/* Library code (datatransport, firebase-common): imports, out of the build, see README.
import upload.Uploader;
import versions.VersionInfo;
*/
import visits.VisitItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
/* Library code (datatransport): import, out of the build, see README.
import java.util.ListIterator;
*/
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Shared callback for several interfaces; {@code kind} selects the behaviour.
 */
public final class DispatchCallback
        implements
        Function,
        Continuation,
        NumberPicker.OnValueChangeListener,
        SingleOnSubscribe,
        Action,
        Supplier,
        ProductDetailsResponseListener {

    /**
     * Selects the branch inside apply, run and then; subscribe, onValueChange, get and
     * onProductDetailsResponse never read it, so one instance can answer differently depending on
     * which interface method the caller invokes.
     */
    public final int kind;
    /**
     * The object a branch works on, such as an activity, a Firestore Task, a QueryLoader or a
     * SubscriptionActivity; its runtime type must match the kind and method, or the cast inside
     * the branch throws ClassCastException.
     */
    public final Object target;
    /**
     * Second argument whose type also follows the kind: a message String for subscribe, a Query
     * for apply, a TextView for onValueChange, a LoadRequest for get, a row key for run, a folder
     * StorageReference or update map for then, or a flag string for product details.
     */
    public final Object extra;

    /**
     * Parameter order is kind, target, extra; the other constructor takes extra first and only as
     * a String.
     */
    public DispatchCallback(
            int kind,
            Object target,
            Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Bridges the Firestore Task in target into a Single when that Single is subscribed: success
     * goes to a kind-10 SuccessDispatcher holding the emitter and the message from extra, and
     * failure goes to a kind-11 FailureDispatcher. Because Single.create calls this for each
     * subscriber, every subscription adds its own pair of listeners to the same Task.
     */
    @Override
    public void subscribe(SingleEmitter callback) {
        // extra must be a String here; the instances built in this class pass short text about a
        // null response.
        String message = (String) extra;
        SuccessDispatcher listener = new SuccessDispatcher(10, callback, message);
        ((Task) target).addOnSuccessListener(listener)
                .addOnFailureListener(new FailureDispatcher(callback, 11));
    }

    /**
     * Serves as the flatMap step after a cache read in get(). For kind 7, arg is the cached
     * QuerySnapshot. Any other kind skips arg and hands the Query in extra, with Source.CACHE, to
     * a helper.
     */
    @Override
    public Object apply(Object arg) {
        Object res;

        switch (kind) {

            case 7: {
                QuerySnapshot snapshot = (QuerySnapshot) arg;
                // A null or empty cache result counts as a miss. For example, an empty snapshot
                // from a cold cache leads to a second read from the server, while a snapshot with
                // three documents is passed through unchanged.
                if (snapshot != null &&
                        !snapshot.isEmpty()) {
                    res = Single.just(snapshot);
                } else {
                    Source source = Source.SERVER;
                    // The fallback reuses the same Query the cache read used, so the server is
                    // asked for identical data.
                    Query query = (Query) extra;
                    // The server read is issued now, when flatMap calls this step, and the kind-8
                    // wrapper only attaches listeners to it once subscribed.
                    Task<QuerySnapshot> task = query.get(source);
                    DispatchCallback callback = new DispatchCallback(
                            8, task, "Server response null");
                    res = Single.create(callback);
                }
                return res;
            }

            /* Library code (datatransport, SQLiteEventStore event loading): out of the build, see README.
            case 15: {
                SQLiteDatabase db = (SQLiteDatabase) arg;
                EventStore store = (EventStore) target;
                StoreConfig config = store.config;
                int limit = config.loadBatchSize;
                EventContext context = (EventContext) extra;
                ArrayList events = store.loadEvents(db, context, limit);
                for (Priority priority : Priority.values()) {
                    if (priority == context.priority) continue;
                    // Fill the remaining capacity with events of the other priorities.
                    int size = events.size();
                    int remaining = config.loadBatchSize - size;
                    if (remaining <= 0) break;
                    events.addAll(store.loadEvents(db, context.withPriority(priority), remaining));
                }

                Map<Long, Set<MetadataEntry>> metadata =
                        new HashMap<>();
                StringBuilder selection = new StringBuilder(
                        "event_id IN (");
                for (int i = 0; i < events.size(); i++) {
                    selection.append(((PersistedEvent) events.get(i)).id);
                    if (i < events.size() - 1) {
                        selection.append(',');
                    }
                }
                selection.append(')');

                Cursor cursor = db.query("event_metadata",
                        new String[]{"event_id", "name", "value"},
                        selection.toString(), null, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        long eventId = cursor.getLong(0);
                        Set<MetadataEntry> entries = metadata.get(eventId);
                        if (entries == null) {
                            entries = new HashSet<>();
                            metadata.put(eventId, entries);
                        }
                        entries.add(new MetadataEntry(
                                cursor.getString(1),
                                cursor.getString(2)));
                    }
                } finally {
                    cursor.close();
                }
                for (ListIterator<PersistedEvent> iterator = events.listIterator(); iterator.hasNext(); ) {
                    PersistedEvent persisted = iterator.next();
                    if (!metadata.containsKey(persisted.id)) continue;
                    EventBuilder builder = persisted.event.toBuilder();
                    long eventId = persisted.id;
                    for (MetadataEntry entry : metadata.get(eventId)) {
                        builder.addMetadata(entry.name, entry.value);
                    }
                    TransportEvent rebuilt = builder.build();
                    iterator.set(new PersistedEvent(eventId, persisted.context, rebuilt));
                }
                return events;
            }

            */
            default: {
                // Reached for every kind other than 7; arg is not read on this path.
                Source source = Source.CACHE;
                Query query = (Query) extra;
                return com.bumptech.glide.d_2.l(query, source);
            }
        }
    }

    /**
     * Fires for whichever of the day, month and year pickers changed, but reads all three current
     * values instead of oldVal and newVal, so the label always reflects the full selected date.
     * target must be the AccountSettings screen and extra the TextView to refresh.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        AccountSettings settings = (AccountSettings) target;
        Integer age = settings.computeAge(settings.dayPicker.getValue(), settings.monthPicker.getValue(), settings.yearPicker.getValue());
        // The computed age is the single format argument of a string resource looked up on the
        // settings screen.
        String text = settings.getString(2131886129, age);
        TextView view = (TextView) extra;
        view.setText(text);
    }

    /* Library code (datatransport execute, dispatch.Signal composite listener, firebase-common/firebase-functions component factories): out of the build, see README.
    @Override
    public Object execute() {
        switch (kind) {

            case 13: {
                Uploader uploader = (Uploader) target;
                EventStore store = (EventStore) uploader.eventStore;
                Iterable ids = (Iterable) extra;
                if (!ids.iterator().hasNext()) {
                    break;
                }
                String sql = "DELETE FROM events WHERE _id in " +
                        EventStore.toIdList(ids);
                SQLiteDatabase db = store.getDatabase();
                db.compileStatement(sql).execute();
                break;
            }

            default: {
                Uploader uploader = (Uploader) target;
                Map<String, Integer> counts = (Map<String, Integer>) extra;
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    long count = entry.getValue();
                    DropReason reason = DropReason.INVALID_PAYLOD;
                    String key = entry.getKey();
                    ((EventStore) uploader.healthStore).recordDropped(count, reason, key);
                }
            }
        }

        return null;
    }

    @Override
    public void handle(Signal signal) {
        ((SignalListener) target).handle(signal);
        ((SignalListener) extra).handle(signal);
    }

    @Override
    public Object create(ComponentLookup container) {
        Object obj;

        switch (kind) {

            case 11: {
                Context context = (Context) container.get(Context.class);
                String value = ((ReportCache) target).valueFor(context);
                return new VersionInfo((String) extra, value);
            }

            case 12: {
                String sectionName = (String) extra;
                ComponentSpec component = (ComponentSpec) target;
                try {
                    Trace.beginSection(sectionName);
                    obj = component.factory.create(container);
                } finally {
                    Trace.endSection();
                }
                return obj;
            }

            default:
                QualifiedKey first = (QualifiedKey) target;
                QualifiedKey second = (QualifiedKey) extra;
                return FunctionsRegistrar.a(first, second, container);
        }
    }

    */
    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> products) {

        // Handles the billing library's answer to a product details query for the
        // SubscriptionActivity in target; extra carries a flag string that picks which activity
        // field receives the product.
        SubscriptionActivity activity = (SubscriptionActivity) target;

        // A response that arrives when no request is pending is dropped without a toast or a
        // purchase flow.
        if (!activity.isRequestPending) {
            return;
        }

        // Response code 0 is the billing library's OK code. A successful response with an empty
        // product list falls through to the error toast, just like a failed one.
        if (result.getResponseCode() == 0 && !products.isEmpty()) {

            // Only the first product is used; any further entries in the list are ignored.
            ProductDetails product = products.get(0);

            // equals is called on extra, so extra must be a non-null String; any value other than
            // this flag stores the product as pending.
            if (((String) extra)
                    .equals("subscription_verified")) {

                activity.selectedProduct = product;

            } else {

                activity.pendingProduct = product;
            }

            // Both branches set their field before the purchase flow starts for the same product.
            activity.launchPurchaseFlow(product);

        } else {

            // Failure feedback is a short toast built from a string resource id; no retry is made
            // here.
            Toast
                    .makeText(
                            activity,
                            2131886997,
                            Toast.LENGTH_SHORT
                    )
                    .show();
        }
    }

    /**
     * Builds the Single for one page load: extra is the LoadRequest and target the QueryLoader
     * whose semaphore caps how many loads run at once.
     */
    @Override
    public Object get() {

        LoadRequest request =
                (LoadRequest) extra;

        QueryLoader loader =
                (QueryLoader) target;

        Semaphore permits =
                loader.permits;

        // tryAcquire does not block. For example, with a semaphore holding two permits and two
        // loads still in flight, a third call returns this error Single at once and issues no
        // Firestore read.
        if (!permits.tryAcquire()) {

            Exception error =
                    new Exception(
                            "Too many pending operations");

            return Single.error(error);
        }

        try {

            // From here the permit is held, so every exit must return it: the normal path through
            // doFinally, the exception path by hand.
            Query query =
                    loader.buildQuery(request);

            Single single;

            // Server requests skip the cache entirely; all others read the cache first.
            if (request.fromServer) {

                Source source =
                        Source.SERVER;

                // The read is issued while the chain is being built, not when it is subscribed;
                // the kind-8 wrapper only listens to the Task.
                Task<QuerySnapshot> task =
                        query.get(source);

                DispatchCallback callback =
                        new DispatchCallback(
                                8,
                                task,
                                "Null response");

                single = Single.create(callback);

            } else {

                Source source =
                        Source.CACHE;

                Task<QuerySnapshot> task =
                        query.get(source);

                DispatchCallback callback =
                        new DispatchCallback(
                                8,
                                task,
                                "Null response");

                Single cached = Single.create(callback);

                // The cached read is chained to a kind-7 instance, which passes a non-empty
                // snapshot along and otherwise reads the same query from the server, so a cache
                // miss costs one extra round trip.
                DispatchCallback serverIfEmpty =
                        new DispatchCallback(
                                7,
                                loader,
                                query);

                single = cached.flatMap(serverIfEmpty);
            }

            // doFinally runs once the chain succeeds, fails or is disposed. It sits after the
            // fallback, so a server read triggered by an empty cache still counts against the same
            // permit.
            Single released = single.doFinally(permits::release);

            // The emitted snapshot is converted by a LoadMapper bound to the same loader, after
            // the permit hook is in place.
            LoadMapper mapper =
                    new LoadMapper(loader);

            return released.map(mapper);

        } catch (Exception e) {

            // Reached if building the query, the Singles or the mapper throws. A Single abandoned
            // here is never subscribed, so its doFinally cannot run, and the permit is released
            // before the failure is returned as an error Single instead of being thrown.
            permits.release();

            return Single.error(e);
        }
    }

    /**
     * Each case removes one row, identified by the key String in extra, from the list held by the
     * activity in target, and keeps the adapter, the seen-key set and the empty view in step. The
     * toast is shown first, so it appears even when no row matches.
     */
    @Override
    public void run() {
        switch (kind) {

            case 0: {
                ReportedCommentsActivity activity = (ReportedCommentsActivity) target;
                // key.equals is called on the key, so a null key throws, while a row with a null
                // comment key is simply skipped.
                String key = (String) extra;
                activity.showToast("Comment removed from reports");
                ArrayList<CommentReport> reports = activity.reports;
                // n is read once, which holds only because the loop breaks right after the single
                // removal; a duplicate key leaves later copies in place.
                for (int i = 0, n = reports.size(); i < n; i++) {
                    String reportKey = reports.get(i).commentKey;
                    if (key.equals(reportKey)) {
                        // The row leaves the list before notifyItemRemoved(i), so the adapter sees
                        // the new size. For example, removing the third of five rows notifies
                        // position 2 and leaves four.
                        reports.remove(i);
                        // Without an attached adapter, only the list, the seen set and the empty
                        // state change.
                        if (activity.adapter != null) {
                            activity.adapter.idMap.remove(key);
                            activity.adapter.notifyItemRemoved(i);
                        }
                        // The key also leaves the activity's seen-key set, so that set and the
                        // list keep the same members.
                        activity.seenKeys.remove(key);
                        // Runs only when a row was removed, so a missed key leaves the empty view
                        // as it was.
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Same removal for reported posts, matched on postId, with the adapter's stableIds map
            // and updateEmptyView.
            case 1: {
                ReportedPostsActivity activity = (ReportedPostsActivity) target;
                String key = (String) extra;
                activity.showToast("Post removed from reports");
                ArrayList<ReportedPostEntry> posts = activity.posts;
                for (int i = 0, n = posts.size(); i < n; i++) {
                    String postKey = posts.get(i).postId;
                    if (key.equals(postKey)) {
                        posts.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenPostIds.remove(key);
                        activity.updateEmptyView();
                        break;
                    }
                }
                break;
            }

            // Reported users are matched on userId and use the throttled toast variant.
            case 3: {
                ReportedUsersActivity activity = (ReportedUsersActivity) target;
                String key = (String) extra;
                activity.showThrottledToast("User removed from reports");
                ArrayList<ReportedUserHolder> users = activity.items;
                for (int i = 0, n = users.size(); i < n; i++) {
                    String userKey = users.get(i).userId;
                    if (key.equals(userKey)) {
                        users.remove(i);
                        if (activity.adapter != null) { activity.adapter.idMap.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Support requests are matched on their userId field, so one key removes only the
            // first request carrying that id.
            case 4: {
                SupportActivity activity = (SupportActivity) target;
                String key = (String) extra;
                activity.showToast("Support request removed");
                ArrayList<SupportRequestHolder> requests = activity.items;
                for (int i = 0, n = requests.size(); i < n; i++) {
                    String requestKey = requests.get(i).userId;
                    if (key.equals(requestKey)) {
                        requests.remove(i);
                        if (activity.adapter != null) { activity.adapter.idMap.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyView();
                        break;
                    }
                }
                break;
            }

            // From here on, most cases pass a string resource id as an Integer to the toast helper
            // instead of literal text; visitors are matched on the item's id.
            case 9: {
                VisitorsActivity activity = (VisitorsActivity) target;
                Integer message = 2131887080;
                String key = (String) extra;
                activity.showToast(message);
                ArrayList<VisitItem> visitors = activity.visitors;
                for (int i = 0, n = visitors.size(); i < n; i++) {
                    String userKey = visitors.get(i).id;
                    if (key.equals(userKey)) {
                        visitors.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Blocked users are matched on id; the adapter's key map here is idByKey.
            case 17: {
                BlocksActivity activity = (BlocksActivity) target;
                Integer message = 2131887073;
                String key = (String) extra;
                activity.showToast(message);
                ArrayList<BlockItem> blocked = activity.items;
                for (int i = 0, n = blocked.size(); i < n; i++) {
                    String userKey = blocked.get(i).id;
                    if (key.equals(userKey)) {
                        blocked.remove(i);
                        if (activity.adapter != null) { activity.adapter.idByKey.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Favorites are matched on the label field, the adapter map is positions, and the
            // toast is the throttled variant.
            case 20: {
                FavoritesActivity activity = (FavoritesActivity) target;
                Integer message = 2131887075;
                String key = (String) extra;
                activity.showThrottledToast(message);
                ArrayList<FavoritesItem> favorites = activity.items;
                for (int i = 0, n = favorites.size(); i < n; i++) {
                    String userKey = favorites.get(i).label;
                    if (key.equals(userKey)) {
                        favorites.remove(i);
                        if (activity.adapter != null) { activity.adapter.positions.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Likes, and loves in the next case, are both matched on the name field.
            case 21: {
                LikesActivity activity = (LikesActivity) target;
                Integer message = 2131887076;
                String key = (String) extra;
                activity.showToast(message);
                ArrayList<LikesResult> likes = activity.items;
                for (int i = 0, n = likes.size(); i < n; i++) {
                    String userKey = likes.get(i).name;
                    if (key.equals(userKey)) {
                        likes.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            case 22: {
                LovesActivity activity = (LovesActivity) target;
                Integer message = 2131887077;
                String key = (String) extra;
                activity.showToast(message);
                ArrayList<LovesResult> loves = activity.items;
                for (int i = 0, n = loves.size(); i < n; i++) {
                    String userKey = loves.get(i).name;
                    if (key.equals(userKey)) {
                        loves.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Matches are also matched on name but report through showMessage rather than a toast
            // helper.
            case 23: {
                MatchesActivity activity = (MatchesActivity) target;
                Integer message = 2131887078;
                String key = (String) extra;
                activity.showMessage(message);
                ArrayList<MatchItem> matches = activity.items;
                for (int i = 0, n = matches.size(); i < n; i++) {
                    String userKey = matches.get(i).name;
                    if (key.equals(userKey)) {
                        matches.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Nopes are matched on userId.
            case 24: {
                NopesActivity activity = (NopesActivity) target;
                Integer message = 2131887079;
                String key = (String) extra;
                activity.showToast(message);
                ArrayList<NopeItem> nopes = activity.items;
                for (int i = 0, n = nopes.size(); i < n; i++) {
                    String userKey = nopes.get(i).userId;
                    if (key.equals(userKey)) {
                        nopes.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
                break;
            }

            // Comments are matched on key; this case makes no empty-state call and reloads the
            // comments collection instead.
            case 26: {
                CommentsActivity activity = (CommentsActivity) target;
                Integer message = 2131886243;
                String key = (String) extra;
                activity.showToast(message);
                ArrayList<CommentsQuery> comments = activity.items;
                for (int i = 0, n = comments.size(); i < n; i++) {
                    String commentKey = comments.get(i).key;
                    if (key.equals(commentKey)) {
                        comments.remove(i);
                        if (activity.adapter != null) { activity.adapter.stableIds.remove(key); activity.adapter.notifyItemRemoved(i); }
                        activity.seenIds.remove(key);
                        break;
                    }
                }
                // After the local removal, the whole posts/{postUid}/comments collection is
                // fetched again and handed to a kind-17 FirestoreResultHandler on the activity;
                // the fetch starts whether or not a row matched.
                activity.firestore.collection("posts")
                        .document(activity.postUid)
                        .collection("comments")
                        .get()
                        .addOnSuccessListener(new FirestoreResultHandler(
                                activity, 17));
                break;
            }

            // Any kind not listed is treated as the user's posts screen. The loop re-reads
            // posts.size() each turn, the adapter field is postsAdapter, and seen keys live in
            // itemIds.
            default: {
                UserPostsActivity activity = (UserPostsActivity) target;
                String key = (String) extra;
                activity.showToast("Post deleted");
                ArrayList<PostsQuery> posts = activity.items;
                for (int i = 0; i < posts.size(); i++) {
                    String postKey = posts.get(i).key;
                    if (key.equals(postKey)) {
                        posts.remove(i);
                        if (activity.postsAdapter != null) {
                            activity.postsAdapter.stableIds.remove(key);
                            activity.postsAdapter.notifyItemRemoved(i);
                        }
                        activity.itemIds.remove(key);
                        activity.updateEmptyState();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Continuation for the Tasks API. Kinds 2 and 18 receive a Storage listAll result and delete
     * that folder tree; any other kind ignores the incoming task and updates the user's profile
     * document.
     */
    @Override
    public Object then(Task t) {
        Task result;

        switch (kind) {

            case 2: {
                ReportedUserDelete activity = (ReportedUserDelete) target;
                // A failed listing becomes a completed Task with a null result, so the parent's
                // whenAllComplete and continuation still run instead of the chain failing here.
                if (!t.isSuccessful()) {
                    return Tasks.forResult(null);
                }
                ArrayList deletions = new ArrayList<>();
                ListResult listing = (ListResult) t.getResult();
                // Files directly in this folder are deleted concurrently, and each delete Task
                // joins the list.
                for (StorageReference item : listing.getItems())
                    deletions.add(item.delete());
                // Each subfolder is listed and handed to a new kind-2 instance with that subfolder
                // as extra. For a folder holding files a and b and subfolder c with file d, this
                // level collects delete(a), delete(b) and the task that finishes only after d and
                // c are handled.
                for (StorageReference prefix : listing.getPrefixes())
                    deletions.add(prefix.listAll().continueWithTask(new DispatchCallback(2, activity, prefix)));

                // whenAllComplete finishes once every task has ended, whether it succeeded or
                // failed, so one failed delete does not stop the parent step.
                Task all = Tasks.whenAllComplete(deletions);
                StorageReference folder = (StorageReference) extra;
                // The continuation for this folder starts only after all its files and subfolders
                // are done; it uses continuation kind 0, while the DeleteActivity branch uses 1.
                result = all.continueWithTask(new StorageTaskContinuation(folder, 0));
                return result;
            }

            /* Library code (firebase-messaging, RequestDeduplicator): out of the build, see README.
            case 10: {
                RequestTracker tracker = (RequestTracker) target;
                String key = (String) extra;
                synchronized (tracker) {
                    ((PendingMap) tracker.pending).remove(key);
                    return t;
                }

            }

            */
            case 18: {
                // Same recursive walk for DeleteActivity; the recursion stays on kind 18 and the
                // final step uses continuation kind 1.
                DeleteActivity activity = (DeleteActivity) target;
                if (!t.isSuccessful()) {
                    return Tasks.forResult(null);
                }
                ArrayList deletions = new ArrayList<>();
                ListResult listing = (ListResult) t.getResult();
                for (StorageReference item : listing.getItems())
                    deletions.add(item.delete());
                for (StorageReference prefix : listing.getPrefixes())
                    deletions.add(prefix.listAll().continueWithTask(new DispatchCallback(18, activity, prefix)));

                Task all = Tasks.whenAllComplete(deletions);
                StorageReference folder = (StorageReference) extra;
                result = all.continueWithTask(new StorageTaskContinuation(folder, 1));
                return result;
            }

            // The incoming task t is not inspected, so the update is issued whenever this
            // continuation runs. extra must be a HashMap of field names to values for
            // users/{userId}, and the returned Task becomes the result of the chain.
            default: {
                ProfileEditActivity activity = (ProfileEditActivity) target;
                HashMap<String, Object> updates = (HashMap<String, Object>) extra;

                result = activity.firestore
                        .collection("users")
                        .document(activity.userId)
                        .update(updates);
                return result;
            }
        }
    }

    /**
     * Alternate constructor taking a String extra first; it fills the same three fields as the
     * other constructor.
     */
    public DispatchCallback(
            String extra,
            int kind,
            Object target) {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
    }
}
