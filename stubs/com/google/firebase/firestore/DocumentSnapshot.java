// In-memory stand-in for com.google.firebase.firestore.DocumentSnapshot: a copy of a document's fields when read.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    static final Object MISSING = new Object();

    private final DocumentReference reference;
    final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public boolean contains(String field) {
        return field(field) != MISSING;
    }

    public Object get(String field) {
        Object value = field(field);
        return value == MISSING ? null : value;
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Double getDouble(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.doubleValue();
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    public Date getDate(String field) {
        Timestamp t = getTimestamp(field);
        return t == null ? null : t.toDate();
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.convertToCustomClass(data, valueType, reference);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    /** The value at a dotted field path, or MISSING. */
    Object field(String path) {
        Object value = data;
        // Unlike Firestore, which throws for a path that is empty, starts or ends with a dot, or
        // holds two dots in a row, this stub splits it as it is; split drops trailing empty
        // strings, so "a." reads field a, and "a..b" looks for a key "" under a.
        for (String segment : path.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) return MISSING;
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DocumentSnapshot)) return false;
        DocumentSnapshot other = (DocumentSnapshot) o;
        return reference.equals(other.reference) && (data == null ? other.data == null : data.equals(other.data));
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }
}
