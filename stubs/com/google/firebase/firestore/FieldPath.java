// In-memory stand-in for com.google.firebase.firestore.FieldPath: a dotted field path, or the document id.
package com.google.firebase.firestore;

public final class FieldPath {
    static final String DOCUMENT_ID = "__name__";

    private final String path;

    private FieldPath(String path) {
        this.path = path;
    }

    /**
     * Unchecked here; Firestore throws on empty paths or empty segments.
     */
    static FieldPath fromDotSeparatedPath(String path) {
        return new FieldPath(path);
    }

    public static FieldPath documentId() {
        return new FieldPath(DOCUMENT_ID);
    }

    boolean isDocumentId() {
        return DOCUMENT_ID.equals(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldPath && ((FieldPath) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
