package app.handlers;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/* Library code (imports used only by the library code below): out of the build, see README.
import app.signin.SignInIntents;
*/
import androidx.activity.result.ActivityResultLauncher;

import com.chat.chinadating.Start.LoginActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
/* Library code (imports used only by the library code below): out of the build, see README.
import com.google.android.gms.common.internal.K_2;
import java.util.HashMap;
import java.util.HashSet;
*/

public final class StartClickListener implements View.OnClickListener {
    /**
     * action selects the click: 0 opens login, 1 starts Google sign-in, 2 opens the terms page,
     * any other value the privacy page.
     */
    public final StartActivity activity;
    public final int action;

    public StartClickListener(StartActivity startActivity, int i) {
        this.action = i;
        this.activity = startActivity;
    }

    @Override
    public final void onClick(View view) {
        StartActivity startActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = StartActivity.DEFAULT_CODE;
                // getClass() only acts as a null check: it throws NullPointerException if the
                // activity is null, before any intent is built.
                startActivity.getClass();
                startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
                return;
            case 1:
                int i2 = StartActivity.DEFAULT_CODE;
                startActivity.getClass();
                // The Google sign-in intent (GoogleSignIn.getClient(...).getSignInIntent(), inlined by R8), launched for StartActivity's result
                /* Library code (play-services-auth, inlined body of GoogleSignInOptions.Builder): out of the build, see README.
                GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.o;
                new HashSet();
                new HashMap();
                K_2.i(googleSignInOptions);
                HashSet hashSet = new HashSet(googleSignInOptions.b);
                String currentClientId = googleSignInOptions.k;
                Account account = googleSignInOptions.c;
                String optionsName = googleSignInOptions.l;
                HashMap extensions = GoogleSignInOptions.O(googleSignInOptions.m);
                String optionsTag = googleSignInOptions.n;
                */
                String string = startActivity.getString(2131886299);
                /* Library code (play-services-auth, inlined bodies of GoogleSignInOptions.Builder.requestIdToken/requestEmail/build): out of the build, see README.
                K_2.e(string);
                K_2.a("two different server client ids provided", currentClientId == null || currentClientId.equals(string));
                hashSet.add(GoogleSignInOptions.p);
                if (hashSet.contains(GoogleSignInOptions.s)) {
                    Scope scope = GoogleSignInOptions.r;
                    if (hashSet.contains(scope)) {
                        hashSet.remove(scope);
                    }
                }
                if (account == null || !hashSet.isEmpty()) {
                    hashSet.add(GoogleSignInOptions.q);
                }
                */
                GoogleSignInOptions googleSignInOptions2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(string).requestEmail().build();
                // Options start from DEFAULT_SIGN_IN and add an ID token request for the server
                // client ID read from resources, plus the email scope. The returned token is
                // issued for that client ID, so the resource must match the server that checks it.
                GoogleSignInClient client = GoogleSignIn.getClient(startActivity, googleSignInOptions2);
                // The Activity Result API requires the launcher to be registered before the
                // activity starts; the sign-in result goes to the callback given at registration,
                // not to this listener.
                ActivityResultLauncher launcher = startActivity.signInLauncher;
                /* Library code (play-services-auth, inlined body of GoogleSignInClient.getSignInIntent): out of the build, see README.
                Context applicationContext = client.getApplicationContext();
                int mode = client.signInMode();
                int modeIndex = mode - 1;
                if (mode == 0) {
                    throw null;
                }
                // The sign-in intent depends on which sign-in implementation is available
                Intent intent;
                if (modeIndex != 2) {
                    if (modeIndex != 3) {
                        GoogleSignInOptions apiOptions = (GoogleSignInOptions) client.getApiOptions();
                        Object[] args = new Object[0];
                        SignInIntents.logger.debug("getNoImplementationSignInIntent()", args);
                        intent = SignInIntents.createIntent(applicationContext, apiOptions);
                        intent.setAction("com.google.android.gms.auth.NO_IMPL");
                    } else {
                        intent = SignInIntents.createIntent(applicationContext, (GoogleSignInOptions) client.getApiOptions());
                    }
                } else {
                    GoogleSignInOptions apiOptions = (GoogleSignInOptions) client.getApiOptions();
                    Object[] args = new Object[0];
                    SignInIntents.logger.debug("getFallbackSignInIntent()", args);
                    intent = SignInIntents.createIntent(applicationContext, apiOptions);
                    intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                }
                */
                Intent intent = client.getSignInIntent();
                // getSignInIntent picks the intent by which sign-in implementation the device has;
                // the user leaves this screen until sign-in ends or is cancelled.
                launcher.launch(intent);
                return;
            case 2:
                int i3 = StartActivity.DEFAULT_CODE;
                startActivity.getClass();
                // createChooser with a null title always lets the user choose the app that opens
                // the page, even when a default browser is set.
                startActivity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/terms-of-services")), null));
                return;
            default:
                int i4 = StartActivity.DEFAULT_CODE;
                startActivity.getClass();
                // Same chooser flow as the terms page.
                startActivity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/privacy")), null));
                return;
        }
    }
}
