package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class AccountSettingsTest extends AppTest {
    private String seed() {
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_name", "Ann");
        user.put("user_language", "English");
        user.put("user_city", "Lyon");
        put("users/" + uid, user);
        return uid;
    }

    static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsProfileAndRenames() {
        String uid = seed();
        AccountSettings settings = launch(AccountSettings.class, new Intent());
        waitFor(() -> texts(settings).contains("Ann"));
        assertTrue(texts(settings).contains("Lyon"));
        settings.binding.firstSettingsItem.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Annie");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Annie".equals(get("users/" + uid).get("user_name")));
        assertTrue(texts(settings).contains("Annie"));
    }
}
