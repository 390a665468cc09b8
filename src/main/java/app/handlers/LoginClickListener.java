/*
 * Handles the three clicks of the login screen, picked by the action code: 0 signs in with email
 * and password through FirebaseAuth, 1 opens the registration intro, and any other code opens the
 * password reset screen. Sign-in is asynchronous, and its outcome goes to a TaskResultListener
 * rather than back here.
 */
package app.handlers;

import app.listeners.TaskResultListener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chat.chinadating.Register.RegistrationIntroActivity;
import com.chat.chinadating.Start.LoginActivity;
import com.chat.chinadating.Start.ResetActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int action;

    public LoginClickListener(LoginActivity loginActivity, int i) {
        this.action = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        switch (this.action) {
            case 0:
                // Both fields are trimmed, so input of only spaces counts as empty and gets the
                // warning toast with no sign-in attempt.
                String email = ((EditText) loginActivity.binding.emailInput).getText().toString().trim();
                String password = ((EditText) loginActivity.binding.passwordInput).getText().toString().trim();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Toast.makeText(loginActivity, loginActivity.getString(2131886757), 0).show();
                    return;
                } else {
                    ((ProgressBar) loginActivity.binding.progressBar).setVisibility(0);
                    FirebaseAuth auth = loginActivity.auth;
                    /* Library code (firebase-auth, inlined body of FirebaseAuth.signInWithEmailAndPassword): out of the build, see README.
                    auth.getClass();
                    K_2.e(email);
                    K_2.e(password);
                    String authValue = auth.i;
                    new AuthRequest(auth, email, false, null, password, authValue).start(auth, authValue, auth.l)
                    */
                    auth.signInWithEmailAndPassword(email, password)
                            .addOnCompleteListener(new TaskResultListener(loginActivity, 2));
                    // Returns at once; the result arrives later on the TaskResultListener built
                    // with code 2.
                    return;
                }
            case 1:
                int i = LoginActivity.DEFAULT_CODE;
                loginActivity.getClass();
                // Code 1 opens the registration intro with an extra flag added to the intent.
                Intent intent = new Intent(loginActivity, RegistrationIntroActivity.class);
                intent.addFlags(67108864);
                loginActivity.startActivity(intent);
                return;
            // Any code other than 0 and 1 opens the reset screen, using the same flag.
            default:
                int i2 = LoginActivity.DEFAULT_CODE;
                loginActivity.getClass();
                Intent intent2 = new Intent(loginActivity, ResetActivity.class);
                intent2.addFlags(67108864);
                loginActivity.startActivity(intent2);
                return;
        }
    }
}
