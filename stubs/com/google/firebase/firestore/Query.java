// In-memory stand-in for com.google.firebase.firestore.Query: filters, order, cursors and limits run over the in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final int EQUAL = 0, GREATER = 1, LESS = 2;

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters; // {FieldPath, op, value}
    private final List<Object[]> orders;  // {FieldPath, Direction}
    private long limit = -1;
    private boolean limitToLast;
    private Object[] startAfter;          // cursor values, or a DocumentSnapshot as sole element
    private Object[] endBefore;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = new ArrayList<>();
        this.orders = new ArrayList<>();
    }

    private Query copy() {
        Query q = new Query(firestore, collectionPath);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.limitToLast = limitToLast;
        q.startAfter = startAfter;
        q.endBefore = endBefore;
        return q;
    }

    private Query where(String field, int op, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{FieldPath.fromDotSeparatedPath(field), op, CustomClassMapper.serialize(value)});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, GREATER, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, LESS, value);
    }

    public Query orderBy(String field) {
        return orderBy(FieldPath.fromDotSeparatedPath(field), Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return orderBy(FieldPath.fromDotSeparatedPath(field), direction);
    }

    public Query orderBy(FieldPath fieldPath, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{fieldPath, direction});
        return q;
    }

    /**
     * A limit of zero or below is accepted here: zero gives no documents and a negative limit
     * applies none. Firestore throws for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        q.limitToLast = false;
        return q;
    }

    public Query limitToLast(long limit) {
        Query q = copy();
        q.limit = limit;
        q.limitToLast = true;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.startAfter = new Object[]{snapshot};
        return q;
    }

    public Query startAfter(Object... fieldValues) {
        Query q = copy();
        q.startAfter = fieldValues;
        return q;
    }

    public Query endBefore(Object... fieldValues) {
        Query q = copy();
        q.endBefore = fieldValues;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * The source is ignored and every read runs over memory, while Firestore can answer from its
     * cache or from the server alone.
     */
    public Task<QuerySnapshot> get(Source source) {
        return FirebaseFirestore.call(this::run);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return watch(firestore, this::run, listener);
    }

    /** Calls the listener on the main thread with the first result, then with each changed one, until removed. */
    static <T> ListenerRegistration watch(FirebaseFirestore firestore, Callable<T> snapshot, EventListener<T> listener) {
        AtomicBoolean removed = new AtomicBoolean();
        Object[] last = {null};
        Runnable watcher = () -> {
            T value;
            FirebaseFirestoreException error = null;
            try {
                value = snapshot.call();
            } catch (Exception e) {
                value = null;
                error = e instanceof FirebaseFirestoreException ? (FirebaseFirestoreException) e
                        : new FirebaseFirestoreException(String.valueOf(e.getMessage()), FirebaseFirestoreException.Code.INTERNAL);
            }
            synchronized (last) {
                if (value != null && value.equals(last[0])) return;
                last[0] = value;
            }
            T v = value;
            FirebaseFirestoreException err = error;
            FirebaseFirestore.postToMain(() -> {
                // After an error the watcher stays registered and can deliver again, whereas
                // Firestore ends a listener after its error event.
                if (!removed.get()) listener.onEvent(v, err);
            });
        };
        firestore.watchers.add(watcher);
        FirebaseFirestore.EXECUTOR.execute(watcher);
        return () -> {
            removed.set(true);
            firestore.watchers.remove(watcher);
        };
    }

    QuerySnapshot run() throws FirebaseFirestoreException {
        if (limitToLast && orders.isEmpty()) {
            throw new IllegalStateException("limitToLast() queries require specifying at least one orderBy() clause");
        }
        // The order: the explicit one (else the field of an inequality), then the document id.
        List<Object[]> order = new ArrayList<>(orders);
        if (order.isEmpty()) {
            for (Object[] f : filters) {
                if ((int) f[1] != EQUAL) {
                    order.add(new Object[]{f[0], Direction.ASCENDING});
                    break;
                }
            }
        }
        Direction last = order.isEmpty() ? Direction.ASCENDING : (Direction) order.get(order.size() - 1)[1];
        order.add(new Object[]{FieldPath.documentId(), last});

        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        outer:
        for (QueryDocumentSnapshot doc : firestore.readCollection(collectionPath)) {
            for (Object[] f : filters) {
                Object value = value(doc, (FieldPath) f[0]);
                Object wanted = key((FieldPath) f[0], f[2]);
                if (value == DocumentSnapshot.MISSING) continue outer;
                int op = (int) f[1];
                if (op == EQUAL ? compare(value, wanted) != 0
                        : typeOrder(value) != typeOrder(wanted) || (op == GREATER ? compare(value, wanted) <= 0 : compare(value, wanted) >= 0)) {
                    continue outer;
                }
            }
            for (Object[] o : order) {
                if (value(doc, (FieldPath) o[0]) == DocumentSnapshot.MISSING) continue outer;
            }
            docs.add(doc);
        }
        docs.sort((a, b) -> {
            for (Object[] o : order) {
                int c = compare(value(a, (FieldPath) o[0]), value(b, (FieldPath) o[0]));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            return 0;
        });
        if (startAfter != null || endBefore != null) {
            List<QueryDocumentSnapshot> kept = new ArrayList<>();
            for (QueryDocumentSnapshot doc : docs) {
                if (startAfter != null && compareToCursor(doc, order, startAfter) <= 0) continue;
                if (endBefore != null && compareToCursor(doc, order, endBefore) >= 0) continue;
                kept.add(doc);
            }
            docs = kept;
        }
        if (limit >= 0 && docs.size() > limit) {
            docs = limitToLast ? docs.subList(docs.size() - (int) limit, docs.size()) : docs.subList(0, (int) limit);
        }
        return new QuerySnapshot(new ArrayList<>(docs));
    }

    private int compareToCursor(DocumentSnapshot doc, List<Object[]> order, Object[] cursor) {
        List<Object> values = new ArrayList<>();
        if (cursor.length == 1 && cursor[0] instanceof DocumentSnapshot) {
            for (Object[] o : order) values.add(value((DocumentSnapshot) cursor[0], (FieldPath) o[0]));
        } else {
            // Values past the last ordered field, the added document id included, are dropped
            // without error; Firestore throws when a cursor has more values than orderBy()
            // clauses.
            for (int i = 0; i < cursor.length && i < order.size(); i++) {
                values.add(key((FieldPath) order.get(i)[0], CustomClassMapper.serialize(cursor[i])));
            }
        }
        for (int i = 0; i < values.size(); i++) {
            int c = compare(value(doc, (FieldPath) order.get(i)[0]), values.get(i));
            if (c != 0) return order.get(i)[1] == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }

    /** A document-id value given as an id or a reference, as the path it is compared by. */
    private Object key(FieldPath field, Object value) {
        if (!field.isDocumentId()) return value;
        if (value instanceof DocumentReference) return ((DocumentReference) value).getPath();
        return value instanceof String && ((String) value).indexOf('/') < 0 ? collectionPath + "/" + value : value;
    }

    private static Object value(DocumentSnapshot doc, FieldPath field) {
        return field.isDocumentId() ? doc.getReference().getPath() : doc.field(field.toString());
    }

    /** Firestore's order of types: null, booleans, numbers, timestamps, strings, references, arrays, maps (the last two unordered). */
    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof com.google.firebase.Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof List) return 8;
        return 9;
    }

    static int compare(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) return Integer.compare(ta, tb);
        switch (ta) {
            case 0:
                return 0;
            case 1:
                return ((Boolean) a).compareTo((Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Here NaN sorts above every number, and longs beyond 2^53 may compare equal to
                // nearby doubles; Firestore puts NaN below all numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((com.google.firebase.Timestamp) a).compareTo((com.google.firebase.Timestamp) b);
            case 4:
                // Java compares UTF-16 code units, while Firestore orders strings by UTF-8 bytes,
                // so characters above U+FFFF can sort differently.
                return ((String) a).compareTo((String) b);
            case 6:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            default:
                // Unequal arrays or maps are ordered by hash code, unlike Firestore, which
                // compares them element by element.
                return a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
        }
    }
}
