package app.users;

import android.content.SharedPreferences;

/** UsersFragment's prefs listener: a "RefreshUsers" mark (new location or filters) reloads the grid from the first page. */
public final class CachedPost implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final UsersFragment fragment;

    public CachedPost(UsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!"RefreshUsers".equals(key) || !prefs.contains("RefreshUsers")) {
            return;
        }
        prefs.edit().remove("RefreshUsers").apply();
        fragment.filters = new UserFilters();
        if (fragment.loader != null && !fragment.loader.loading.get()) {
            fragment.fetchUsers();
        }
    }
}
