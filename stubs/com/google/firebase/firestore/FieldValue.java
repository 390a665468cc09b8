// In-memory stand-in for com.google.firebase.firestore.FieldValue: sentinels resolved when a write is applied.
package com.google.firebase.firestore;

public class FieldValue {
    final boolean delete; // else the server time

    private FieldValue(boolean delete) {
        this.delete = delete;
    }

    public static FieldValue delete() {
        return new FieldValue(true);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(false);
    }
}
