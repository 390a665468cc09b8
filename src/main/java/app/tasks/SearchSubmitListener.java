/*
 * Handles clicks on a search screen, and type picks the action: 0 closes the screen and any other
 * value runs a user search. The search runs a chain of guards in order: screen alive, binding
 * present, a non-empty query of at most 50 characters, a checked radio button, an internet
 * connection, and a daily quota kept in the activity's preferences. At the first guard that fails
 * it shows a message and stops. Only after all of them pass does it claim the searching flag,
 * reset the screen and call searchUsers.
 */
package app.tasks;

import H1.ScreenBinding;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.chat.chinadating.Extend.SearchActivity;

import java.util.Date;

public final class SearchSubmitListener
        implements View.OnClickListener {
    public final int type;
    public final SearchActivity activity;

    public SearchSubmitListener(
            SearchActivity activity,
            int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {

            case 0: {
                activity.finish();
                return;
            }

            default: {
                // A click can arrive while the screen is tearing down; this check stops before any
                // view or preference is touched.
                if (activity.destroyed.get()) {
                    return;
                }
                ScreenBinding binding = activity.binding;
                if (binding == null) {
                    return;
                }
                String query = ((EditText) binding.input).getText().toString().trim();
                if (TextUtils.isEmpty(query)) {
                    activity.showMessage(activity.getString(2131886763));
                    return;
                }
                // The limit applies to the trimmed text, so "  abc  " counts as 3 characters. A
                // 51-character query is refused with a message that carries the number 50.
                if (query.length() > 50) {
                    activity.showMessage(activity.getString(2131886836, Integer.valueOf(50)));
                    return;
                }
                int checkedId = ((RadioGroup) activity.binding.radioGroup).getCheckedRadioButtonId();
                if (checkedId == -1) {
                    activity.showMessage(activity.getString(2131886767));
                    return;
                }

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    activity.showMessage(activity.getString(2131886701));
                    return;
                }
                // API 23 and above query the active network's capabilities; older releases use
                // NetworkInfo instead. Either way, no network or no internet capability gives the
                // same message.
                if (Build.VERSION.SDK_INT >= 23) {
                    NetworkCapabilities capabilities =
                            connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (capabilities == null
                            || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        activity.showMessage(activity.getString(2131886701));
                        return;
                    }
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo == null
                            || !activeNetworkInfo.isConnectedOrConnecting()) {
                        activity.showMessage(activity.getString(2131886701));
                        return;
                    }
                }

                // Daily search limit: the counter resets when the stored date changes.
                boolean underLimit;
                // Holding the activity's lock makes the date check, the reset and the count read
                // one step for all code that synchronizes on the same lock.
                synchronized (activity.lock) {
                    try {
                        String today = SearchActivity.DATE_FORMAT.format(new Date());
                        int count;
                        // On a new day, or when no date is stored yet, today's date is written
                        // with a count of 0. Because the write is asynchronous, the local count is
                        // set directly rather than read back.
                        if (!today.equals(activity.prefs.getString("date", ""))) {
                            activity.prefs.edit().putString("date", today).putInt("count", 0).apply();
                            count = 0;
                        } else {
                            count = activity.prefs.getInt("count", 0);
                        }
                        // Premium users get 12 searches a day, others get 5. With a count of 5, a
                        // regular user is refused and a premium user is not. Any exception inside
                        // the block counts as over the limit.
                        underLimit = count < (activity.isPremium ? 12 : 5);
                    } catch (Exception e) {
                        underLimit = false;
                    }
                }
                if (!underLimit) {
                    activity.showMessage(activity.getString(2131886295));
                    return;
                }

                // getAndSet claims the flag atomically, so a click made while it is already set
                // starts no second search.
                if (activity.searching.getAndSet(true)) {
                    return;
                }
                activity.setLoading(true);
                activity.clearList();
                activity.hideKeyboard();
                // Strip characters that could break the query, then cap the length.
                String cleaned = query.trim().replaceAll("[<>\"'\\\\]", "");
                // Example: Tom<O'Neil> becomes TomONeil before the substring is taken.
                String value = cleaned.substring(0, Math.min(cleaned.length(), 50));
                String field;
                String blockField;
                // Each radio button maps to a user field and its matching block field for
                // searchUsers. An id that matches none of them returns without searching.
                if (checkedId == 2131297092) {
                    field = "user_name";
                    blockField = "name_block";
                } else if (checkedId == 2131297078) {
                    field = "user_email";
                    blockField = "email_block";
                } else if (checkedId == 2131297091) {
                    field = "user_mobile";
                    blockField = "mobile_block";
                } else {
                    return;
                }
                activity.searchUsers(field, value, blockField);
                return;
            }

        }
    }
}
