/*
 * Applies a set of changed privacy keys to PrivacyActivity after showing a toast. If enabled is
 * false, a copy of values goes to UiTaskRunner (mode 9) on the worker pool. If true, each key that
 * has a value updates its switch view and checked state and writes a flag to settingsStore. Either
 * way the pending entries are then cleared through clearPending.
 */
package app.chat.handlers;

import com.chat.chinadating.Settings.PrivacyActivity;

import java.util.HashMap;
import java.util.HashSet;

import app.listeners.UiTaskRunner;
import keys.KeyUtils;

public final class PrivacySyncRunnable implements Runnable {

    public final PrivacyActivity activity;
    public final boolean enabled;
    public final HashMap values;
    public final HashSet keys;

    @Override
    public final void run() {
        int[] views = PrivacyActivity.switchViewIds;
        this.activity.showToast(2131886897);

        if (!this.enabled) {
            // Copied before clearPending, so the worker's map is independent of any later change
            // to values.
            HashMap snapshot = new HashMap(this.values);
            this.activity.clearPending(this.values, this.keys);
            this.activity.workerPool.execute(new UiTaskRunner(9, this.activity, snapshot));
        } else {
            HashSet<String> keySet = this.keys;
            for (String key : keySet) {
                String value = (String) this.values.get(key);
                if (value == null) {
                    continue;
                }
                // A value of "no" sets the view flags to true and stores "yes"; any other value
                // sets them to false and stores "no".
                boolean isNo = "no".equals(value);
                // settingKeys and switchViewIds are parallel arrays; the first index whose setting
                // name equals the key picks the view.
                for (int i = 0; i < PrivacyActivity.settingKeys.length; i++) {
                    String keyName = KeyUtils.settingName(PrivacyActivity.settingKeys[i]);
                    if (key.equals(keyName)) {
                        int viewId = PrivacyActivity.switchViewIds[i];
                        this.activity.updateSwitchView(viewId, isNo);
                        this.activity.setCheckedState(viewId, isNo);
                        // Writes under a per-key lock chosen by hash code; exceptions are
                        // swallowed so one failing key cannot stop the rest.
                        try (CacheLock lock = this.activity.keyLocks.lock(key.hashCode())) {
                            AlertDialogBuilder store = this.activity.settingsStore;
                            String flag = isNo ? "yes" : "no";
                            store.put(flag, key);
                        } catch (Exception e) {
                            // ignore
                        }
                        break;
                    }
                }
            }
            this.activity.clearPending(this.values, this.keys);
        }
    }

    public PrivacySyncRunnable(PrivacyActivity activity, boolean enabled, HashMap values, HashSet keys) {
        this.activity = activity;
        this.enabled = enabled;
        this.values = values;
        this.keys = keys;
    }
}
