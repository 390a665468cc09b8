package com.chat.chinadating.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

import testing.AppTest;

public class StartActivityTest extends AppTest {
    @Test
    public void signedOutUserLandsOnStart() {
        MainActivity main = launch(MainActivity.class, new Intent());
        Intent next;
        // Skips started intents that name no component until the first explicit one. If there is
        // none, next is null and the next line throws.
        while ((next = started(main)) != null && next.getComponent() == null) { }
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        StartActivity start = launch(StartActivity.class, next);
        assertTrue(texts(start).contains("Log in or create an account"));
    }

    @Test
    public void landingOpensLoginTermsAndPolicy() {
        StartActivity start = launch(StartActivity.class, new Intent());
        start.findViewById(R.id.btnCreate).performClick();
        assertEquals(LoginActivity.class.getName(), started(start).getComponent().getClassName());
        start.findViewById(R.id.termsOfService).performClick();
        // The terms and policy clicks each start a chooser; linkOf reads the link from the intent
        // it wraps.
        assertEquals("https://app-site.example/terms-of-services", linkOf(started(start)));
        start.findViewById(R.id.privacyPolicy).performClick();
        assertEquals("https://app-site.example/privacy", linkOf(started(start)));
    }

    @Test
    public void googleSignInGoesOnAsEmailSignInDoes() throws Exception {
        String uid = signUp("lily@example.com", "secret1");
        // Same e-mail as the Google account below, so the Google sign-in must land on this uid.
        put("users/" + uid, new HashMap<>(java.util.Map.of("user_uid", uid, "user_name", "Lily")));
        FirebaseAuth.getInstance().signOut();
        StartActivity start = launch(StartActivity.class, new Intent());
        ((Button) start.binding.secondaryButton).performClick();
        Intent signIn = started(start);
        // The click starts Google's sign-in activity, whose answer is handed back by hand below.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        // what Google's sign-in hands back: the account, its id token carrying the e-mail (GoogleSignInAccount.zab is the
        // library's own reader of an account's JSON form)
        String claims = Base64.encodeToString(new JSONObject().put("email", "lily@example.com").toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The id token is three dot-separated parts. Only the middle one, unpadded URL-safe base64
        // JSON, carries the e-mail. 4_000_000_000 is beyond int range, hence the long literal.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "g1").put("tokenId", "h." + claims + ".s")
                .put("email", "lily@example.com").put("expirationTime", 4_000_000_000L).put("obfuscatedIdentifier", "g1")
                .put("grantedScopes", new JSONArray()).toString());
        // The result is returned against the very intent the activity started, so its request code
        // matches.
        shadowOf(start).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitFor(start::isFinishing);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(MainActivity.class.getName(), started(start).getComponent().getClassName());
    }

    private static String linkOf(Intent chooser) {
        // Expects a chooser. Any other intent has no EXTRA_INTENT, and this throws a
        // NullPointerException.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }
}
