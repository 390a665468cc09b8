// In-memory stand-in for com.google.firebase.firestore.DocumentChange: only its Type, which the app's own changes use.
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private DocumentChange() {
    }
}
