package com.chat.chinadating.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// A row of the account-settings screen (layout activity_account_settings, app.account.SettingsBinding): its title and
// value labels, clickable as a whole
public final class AccountSettingsItemLayout extends LinearLayout {
    public AccountSettingsItemLayout(Context context) {
        super(context);
    }

    public AccountSettingsItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
