// In-memory stand-in for com.google.firebase.firestore.WriteBatch: writes applied together on commit().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;

    private final FirebaseFirestore firestore;
    private final List<Object[]> writes = new ArrayList<>(); // {kind, path, data}

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return set(documentRef, data, null);
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        Object value = CustomClassMapper.serialize(data);
        if (!(value instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        writes.add(new Object[]{options != null && options.merge ? MERGE : SET, documentRef.getPath(), value});
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) fields.put(e.getKey(), CustomClassMapper.serialize(e.getValue()));
        writes.add(new Object[]{UPDATE, documentRef.getPath(), fields});
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // An odd trailing key is dropped here, while Firestore throws when a field has no value.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            Object key = moreFieldsAndValues[i];
            data.put(key instanceof FieldPath ? key.toString() : (String) key, moreFieldsAndValues[i + 1]);
        }
        return update(documentRef, data);
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(new Object[]{DELETE, documentRef.getPath(), null});
        return this;
    }

    public Task<Void> commit() {
        // The writes stay queued, so commit() can run again; Firestore throws once a committed
        // batch is reused.
        return FirebaseFirestore.call(() -> {
            apply();
            return null;
        });
    }

    /** Applies every write or none (an update of a missing document fails the batch), then tells the listeners. */
    @SuppressWarnings("unchecked")
    void apply() throws FirebaseFirestoreException {
        Timestamp now = Timestamp.now();
        synchronized (firestore) {
            Map<String, Map<String, Object>> staged = new HashMap<>();
            for (Object[] write : writes) {
                String path = (String) write[1];
                Map<String, Object> current = staged.containsKey(path) ? staged.get(path) : firestore.documents.get(path);
                Map<String, Object> data = (Map<String, Object>) write[2];
                Map<String, Object> next;
                switch ((int) write[0]) {
                    case SET:
                        // FieldValue.delete() in a plain set() silently removes nothing here,
                        // whereas Firestore rejects it outside update() and merge sets.
                        next = new LinkedHashMap<>();
                        merge(next, data, now);
                        break;
                    case MERGE:
                        next = current == null ? new LinkedHashMap<>() : CustomClassMapper.deepCopy(current);
                        merge(next, data, now);
                        break;
                    case UPDATE:
                        if (current == null) {
                            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
                        }
                        next = CustomClassMapper.deepCopy(current);
                        for (Map.Entry<String, Object> e : data.entrySet()) {
                            String[] segments = e.getKey().split("\\.");
                            Map<String, Object> parent = next;
                            for (int i = 0; i < segments.length - 1; i++) {
                                Object child = parent.get(segments[i]);
                                if (!(child instanceof Map)) {
                                    child = new LinkedHashMap<String, Object>();
                                    parent.put(segments[i], child);
                                }
                                parent = (Map<String, Object>) child;
                            }
                            put(parent, segments[segments.length - 1], e.getValue(), now);
                        }
                        break;
                    default:
                        next = null;
                }
                staged.put(path, next);
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) firestore.documents.remove(e.getKey());
                else firestore.documents.put(e.getKey(), e.getValue());
            }
        }
        firestore.changed();
    }

    /** Merges data into target as set(..., SetOptions.merge()) does: nested maps field by field. */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> data, Timestamp now) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object old = target.get(e.getKey());
            if (e.getValue() instanceof Map && old instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue(), now);
            } else {
                put(target, e.getKey(), e.getValue(), now);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> target, String key, Object value, Timestamp now) {
        if (value instanceof Map) {
            Map<String, Object> child = new LinkedHashMap<>();
            merge(child, (Map<String, Object>) value, now);
            target.put(key, child);
            return;
        }
        if (!(value instanceof FieldValue)) {
            target.put(key, CustomClassMapper.deepCopy(value));
            return;
        }
        if (((FieldValue) value).delete) {
            target.remove(key);
        } else {
            // Each other FieldValue becomes the commit time, as serverTimestamp() would;
            // Firestore's increment and array sentinels instead change the field.
            target.put(key, now);
        }
    }
}
