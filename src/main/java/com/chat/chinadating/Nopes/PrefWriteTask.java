/*
 * Writes one string preference for the cache manager. Kind 0 repackages its fields as a kind 1
 * task and hands it to d_2.z. Any other kind performs the write itself, choosing nopePrefs when
 * prefName is "nope" and userPrefs for every other name, null included. Nothing is written once
 * the context reference has been cleared.
 */
package com.chat.chinadating.Nopes;

import android.content.SharedPreferences;

public final class PrefWriteTask implements Runnable {

    public final int kind;
    public final NopesCacheManager cacheManager;
    public final String key;
    public final String value;
    public final String prefName;

    public PrefWriteTask(NopesCacheManager cacheManager, String key, String value, String pref, int kind) {
        this.kind = kind;
        this.cacheManager = cacheManager;
        this.key = key;
        this.value = value;
        this.prefName = pref;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                NopesCacheManager mgr = this.cacheManager;
                String prefKey = this.key;
                String prefVal = this.value;
                String prefName = this.prefName;

                com.bumptech.glide.d_2.z(new PrefWriteTask(mgr, prefKey, prefVal, prefName, 1));
                return;
            }

            default: {
                NopesCacheManager mgr = this.cacheManager;
                String prefKey = this.key;
                String prefVal = this.value;
                String prefName = this.prefName;

                Object ctx = mgr.contextRef.get();

                if (ctx != null) {
                    try {

                        boolean isNopePref = "nope".equals(prefName);
                        SharedPreferences targetPrefs;

                        if (isNopePref) {
                            targetPrefs = mgr.nopePrefs;
                        } else {
                            targetPrefs = mgr.userPrefs;
                        }

                        SharedPreferences.Editor prefEditor = targetPrefs.edit();
                        prefEditor.putString(prefKey, prefVal);

                        // apply updates memory at once and writes to disk asynchronously, so this
                        // call does not block; any error is swallowed.
                        prefEditor.apply();

                    } catch (Exception ex) {}
                }
                return;
            }
        }
    }
}
