/*
 * Handles the two buttons of the support screen. Kind 0 closes the activity. Any other kind sends
 * a support request: the sending flag lets only one send run at a time. An empty message or an
 * empty choice summary resets the flag and shows a toast. Otherwise the button is disabled and a
 * new Firestore document holding the user, name, server time, choices and message is written to
 * the "supports" collection, with the result passed to FirestoreResultHandler kind 6 or
 * FailureDispatcher kind 3.
 */
package app.chat.handlers;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.listeners.FirestoreResultHandler;
import com.chat.chinadating.Settings.SupportActivity;
import com.google.firebase.firestore.FieldValue;

public final class SupportClickListener implements View.OnClickListener {
    public final int kind;

    public final SupportActivity activity;

    public SupportClickListener(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SupportActivity activity = this.activity;
        String message;

        switch (kind) {
            case 0:
                int i = SupportActivity.FLAG;
                activity.finish();
                break;
            default:
                // compareAndSet lets only one tap through while a send is pending; the write path
                // leaves the flag set.
                if (activity.sending.compareAndSet(false, true)) {
                    // trim makes a message of only spaces count as empty.
                    message = ((EditText) activity.binding.messageField).getText().toString().trim();
                    int toastId;

                    Context context;
                    if (message.isEmpty()) {
                        // The flag is reset before the toast so the user can correct the message
                        // and send again.
                        activity.sending.set(false);
                        context = activity.getApplicationContext();
                        toastId = 2131886759;
                        Toast.makeText(context, toastId, 0).show();
                    } else {
                        if (!activity.supportInfo.isEmpty()) {
                            ((Button) activity.binding.button).setEnabled(false);
                            // Capacity 5 matches the five fields put below.
                            ArrayMap data = new ArrayMap(5);
                            data.put("support_user", activity.uid);
                            data.put("support_name", activity.userName);
                            // The server fills in the timestamp when it applies the write, not the
                            // device clock.
                            data.put("support_date", FieldValue.serverTimestamp());
                            data.put("support_info", activity.supportInfo);
                            data.put("support_texts", message);
                            // document() with no ID generates a new random one, so each submission
                            // creates a separate document; the listeners are bound to the
                            // activity's lifecycle.
                            activity.firestore
                                    .collection("supports")
                                    .document()
                                    .set(data)
                                    .addOnSuccessListener(activity, new FirestoreResultHandler(activity, 6))
                                    .addOnFailureListener(activity, new FailureDispatcher(activity, 3));
                        } else {
                            activity.sending.set(false);
                            context = activity.getApplicationContext();
                            toastId = 2131886768;
                            Toast.makeText(context, toastId, 0).show();
                        }
                    }
                }
                break;
        }
    }
}
