/*
 * Writes one key/value string into either the love or the user preferences, chosen by prefName.
 * Code 0 only re-creates itself with the same fields as code 1 and passes that task on; any other
 * code does the write itself, and a failing write is dropped.
 */
package com.chat.chinadating.Loves;

public final class LovesPrefsWriteTask implements Runnable {
    public final int operation;
    public final LovesCacheManager manager;
    public final String key;
    public final String value;
    public final String prefName;

    public LovesPrefsWriteTask(LovesCacheManager lovesCacheManager, String str, String str2, String str3, int operation) {
        this.operation = operation;
        this.manager = lovesCacheManager;
        this.key = str;
        this.value = str2;
        this.prefName = str3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.operation) {
            case 0:
                LovesDateComparator comparator = LovesCacheManager.LIKES_ORDER;
                LovesCacheManager lovesCacheManager = this.manager;
                com.bumptech.glide.d_2.z(new LovesPrefsWriteTask(lovesCacheManager, this.key, this.value, this.prefName, 1));
                return;

            default:
                String str = this.key;
                String str2 = this.value;
                String str3 = this.prefName;
                LovesCacheManager lovesCacheManager2 = this.manager;
                // The write is skipped once the context the manager holds is gone. A prefName of
                // exactly "love" selects lovePrefs; any other value, null included, selects
                // userPrefs.
                if (lovesCacheManager2.contextRef.get() != null) {
                    try {
                        ("love".equals(str3) ? lovesCacheManager2.lovePrefs : lovesCacheManager2.userPrefs).edit().putString(str, str2).apply();
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                return;
        }
    }
}
