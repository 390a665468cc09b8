// In-memory stand-in for com.google.firebase.firestore.Transaction: reads the database, writes on success all at once.
package com.google.firebase.firestore;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final WriteBatch batch;

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
        this.batch = new WriteBatch(firestore);
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        // Reads after writes pass here; Firestore rejects a read after a write.
        return firestore.read(documentRef);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        batch.set(documentRef, data);
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        batch.update(documentRef, field, value, moreFieldsAndValues);
        return this;
    }
}
