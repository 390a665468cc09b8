package com.chat.chinadating.Reports;

import app.listeners.AdminCache;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import testing.AppTest;

/** Base of the admin screens' tests: the admin gate's cache starts empty; signUpAdmin() signs in a user whose
 *  users/{uid}.user_power is "ADMIN" (the app's definition of an admin, AdminCache). */
public abstract class AdminTest extends AppTest {
    @Before
    public void freshAdminCache() {
        AdminCache.isAdmin = false;
        AdminCache.uid = null;
        AdminCache.loading.set(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("admin_cache", 0).edit().clear().commit();
    }

    public static String signUpUser(String email, String name, String power) {
        String uid = signUp(email, "secret123");
        Map<String, Object> user = new HashMap<>();
        user.put("user_uid", uid);
        user.put("user_email", email);
        user.put("user_name", name);
        user.put("user_power", power);
        put("users/" + uid, user);
        return uid;
    }

    public static String signUpAdmin() {
        return signUpUser("admin@example.com", "Admin", "ADMIN");
    }

    /** Start -> Settings -> Application settings -> Administration (the hub asks the gate), then taps one of its rows;
     *  returns the Intent the row starts. */
    public static Intent fromHub(Function<AdministrationActivity, View> row) {
        AdministrationActivity hub = launch(AdministrationActivity.class, new Intent());
        row.apply(hub).performClick();
        return started(hub);
    }
}
