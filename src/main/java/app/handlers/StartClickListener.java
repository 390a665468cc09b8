package app.handlers;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.chat.chinadating.Start.LoginActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class StartClickListener implements View.OnClickListener {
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
                startActivity.getClass();
                startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
                return;
            case 1:
                int i2 = StartActivity.DEFAULT_CODE;
                startActivity.getClass();
                // The Google sign-in intent (GoogleSignIn.getClient(...).getSignInIntent(), inlined by R8), launched for StartActivity's result
                String string = startActivity.getString(2131886299);
                GoogleSignInOptions googleSignInOptions2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(string).requestEmail().build();
                GoogleSignInClient client = GoogleSignIn.getClient(startActivity, googleSignInOptions2);
                ActivityResultLauncher launcher = startActivity.signInLauncher;
                Intent intent = client.getSignInIntent();
                launcher.launch(intent);
                return;
            case 2:
                int i3 = StartActivity.DEFAULT_CODE;
                startActivity.getClass();
                startActivity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/terms-of-services")), null));
                return;
            default:
                int i4 = StartActivity.DEFAULT_CODE;
                startActivity.getClass();
                startActivity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/privacy")), null));
                return;
        }
    }
}
