/*
 * Handles both clicks on the delete-account screen. The delete button refuses while a deletion is
 * running or no user is signed in. It then checks the account's providers for a password sign-in
 * and either launches Google sign-in through permissionLauncher or shows a password dialog whose
 * confirm button uses ActionClickHandler kind 1.
 */
package app.delete.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Delete.DeleteActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.UserInfo;

// Delete-account screen: tag 0 = the link to the bulk delete screen (delete some data only), tag 1 = the delete button:
// the user signs in again first (password dialog, or Google for accounts without a password), then the deletion starts
public final class DeleteButtonClickListener implements View.OnClickListener {
    public final DeleteActivity activity;
    public final int tag;

    public DeleteButtonClickListener(DeleteActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        DeleteActivity a = activity;
        if (tag == 0) {
            a.startActivity(new Intent(a, BulkDeleteActivity.class));
            return;
        }
        // The same message is shown when no user is signed in, not only while a deletion is
        // running.
        if (a.inProgress || a.currentUser == null) {
            a.showMessage("Deletion already in progress");
            return;
        }
        boolean hasPassword = false;
        // Every provider is checked, and any entry with the "password" ID means the dialog is
        // used.
        for (UserInfo info : a.currentUser.getProviderData()) {
            if ("password".equals(info.getProviderId())) hasPassword = true;
        }
        if (!hasPassword) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(a.getString(2131886299)).requestEmail().build();
            a.permissionLauncher.launch(GoogleSignIn.getClient(a, options).getSignInIntent());
            return;
        }
        LinearLayout layout = new LinearLayout(a);
        layout.setPadding(48, 16, 48, 0);
        EditText password = new EditText(a);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint("Password");
        layout.addView(password, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = new AlertDialog.Builder(a)
                .setTitle("Delete account")
                .setMessage("Enter your password to confirm. Your account and all its data will be deleted permanently.")
                .setView(layout)
                .setPositiveButton(2131886300, null)
                .setNegativeButton(2131886221, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickHandler(a, password, dialog, 1));
    }
}
