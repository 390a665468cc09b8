/*
 * Firestore transaction body for a custom donation. It checks the user's document and moves the
 * amount from their wallet_credit into the donate total of their donators document, creating that
 * document if absent. Each failed check throws with a localized message, which aborts the
 * transaction so nothing is written and the failure listener runs.
 */
package donation;

import com.chat.chinadating.Donators.DonationActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.HashMap;

public final class DonationTransaction implements Transaction.Function {
    public final DonationActivity activity;
    public final DocumentReference userRef;
    public final DocumentReference donorRef;
    public final double amount;

    public DonationTransaction(DonationActivity donationActivity, DocumentReference userRef, DocumentReference donorRef, double amount) {
        this.activity = donationActivity;
        this.userRef = userRef;
        this.donorRef = donorRef;
        this.amount = amount;
    }

    @Override // com.google.firebase.firestore.Transaction.Function
    public final Object apply(Transaction transaction) throws FirebaseFirestoreException {
        String[] productIds = DonationActivity.PRODUCT_IDS;
        DonationActivity donationActivity = this.activity;
        donationActivity.getClass();
        // Both documents are read before any update, as Firestore transactions require all reads
        // to come before writes.
        DocumentSnapshot userSnapshot = transaction.get(this.userRef);
        DocumentSnapshot donorSnapshot = transaction.get(this.donorRef);
        if (!userSnapshot.exists()) {
            throw new RuntimeException(donationActivity.getString(2131887070));
        }
        String userName = userSnapshot.getString("user_name");
        String userThumb = userSnapshot.getString("user_thumb");
        Double walletCredit = userSnapshot.getDouble("wallet_credit");
        if (userName == null || userName.isEmpty()) {
            throw new RuntimeException(donationActivity.getString(2131887068));
        }
        double donation = this.amount;
        // A missing wallet_credit counts as too little credit. Example: credit 30 and amount 10
        // pass and leave 20; credit 5 fails.
        if (walletCredit == null || walletCredit < donation) {
            throw new RuntimeException(donationActivity.getString(2131886505));
        }
        transaction.update(this.userRef, "wallet_credit", Double.valueOf(walletCredit - donation));
        if (donorSnapshot.exists()) {
            Double donated = donorSnapshot.getDouble("donate");
            // An existing record adds to its donate value, e.g. 15 plus 10 gives 25; a missing
            // field starts from 0.
            transaction.update(this.donorRef, "donate", Double.valueOf((donated != null ? donated.doubleValue() : 0.0d) + donation));
            return null;
        }
        // A new record copies the user's name and thumb, the thumb possibly null, with the amount
        // as its first donate value.
        HashMap hashMap = new HashMap();
        hashMap.put("user_name", userName);
        hashMap.put("user_thumb", userThumb);
        hashMap.put("donate", Double.valueOf(donation));
        transaction.set(this.donorRef, hashMap);
        return null;
    }
}
