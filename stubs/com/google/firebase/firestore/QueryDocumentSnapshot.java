// In-memory stand-in for com.google.firebase.firestore.QueryDocumentSnapshot: a document that a query returned (it exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
