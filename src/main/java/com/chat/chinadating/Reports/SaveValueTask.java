/*
 * Writes one string value into the support or user SharedPreferences of a SupportsCacheManager.
 * Action 0 passes a copy of itself with action 1 to d_2.z. Any other action does the write,
 * choosing the support store only when scope equals "support"; every other scope, null included,
 * selects the user store. The write is skipped when the context reference has been cleared.
 */
package com.chat.chinadating.Reports;

public final class SaveValueTask implements Runnable {
    public final SupportsCacheManager cacheManager;
    public final String key;
    public final String value;
    public final String scope;
    public final int action;

    public SaveValueTask(SupportsCacheManager manager, String key, String value, String scope, int action) {
        this.action = action;
        this.cacheManager = manager;
        this.key = key;
        this.value = value;
        this.scope = scope;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // QUEUE_FOR_DEFERRED_SAVE
                com.bumptech.glide.d_2.z(new SaveValueTask(cacheManager, key, value, scope, 1));
                break;

            default:
                // IMMEDIATE
                android.content.SharedPreferences prefs = "support".equals(scope) ?
                        cacheManager.supportPrefs : cacheManager.userPrefs;

                if (cacheManager.contextRef.get() != null) {
                    try {
                        prefs.edit().putString(key, value).apply();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                break;
        }
    }
}
