/*
 * Applies a pooled map of profile fields in one of two ways, chosen by action. Actions 0 to 3 hand
 * the map to bindFields on the activity, then clear it and return it to fieldMapPool. Any other
 * action writes every entry to SharedPreferences under "pe_cache_" plus the key.
 * ProfileSnapshotListener posts action 3 to the main handler with the fetched map, and runs action
 * 4 on the executor with a separate copy.
 */
package app.profile.tasks;

import android.content.SharedPreferences;

import com.chat.chinadating.Profile.ProfileEditActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CacheWriteTask implements Runnable {

    public final int action;
    public final ProfileEditActivity activity;
    /**
     * Raw map from field name to String value; for actions 0 to 3 this task clears it and returns
     * it to the pool, so the caller must not touch it afterwards.
     */
    public final HashMap map;

    public CacheWriteTask(ProfileEditActivity activity, HashMap map, int action) {
        this.action = action;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void run() {
        ProfileEditActivity a = activity;
        HashMap m = map;
        switch (action) {

            case 0: {
                a.bindFields(m);
                // Cleared before release so the next acquire from fieldMapPool starts with an
                // empty map.
                m.clear();
                a.fieldMapPool.release(m);
                break;
            }

            case 1: {
                a.bindFields(m);
                m.clear();
                a.fieldMapPool.release(m);
                break;
            }

            case 2: {
                a.bindFields(m);
                m.clear();
                a.fieldMapPool.release(m);
                break;
            }

            case 3: {
                // Fields are bound only while the activity is neither finishing nor destroyed, so
                // no views of a closing screen are touched.
                if (!a.isFinishing() && !a.isDestroyed()) {
                    a.bindFields(m);
                    m.clear();
                    a.fieldMapPool.release(m);
                }
                break;
            }

            // persist to SharedPreferences (pe_cache_)
            default: {
                SharedPreferences.Editor ed = a.prefs.edit();
                // Keys and values are cast to String, so any other type throws ClassCastException
                // here.
                for (Map.Entry entry : (Set<Map.Entry>) m.entrySet()) {
                    ed.putString("pe_cache_" + (String) entry.getKey(), (String) entry.getValue());
                }
                // One apply for the whole batch, so all fields are written asynchronously
                // together.
                ed.apply();
                break;
            }
        }
    }
}
