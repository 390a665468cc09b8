package app.listeners;

import android.util.ArrayMap;

import com.chat.chinadating.Settings.AccountSettings;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

// A batched user-document update went through; kind 2: AccountSettings (UiTaskRunner 6): the two maps go back to the
// screen's pools (app.chat.handlers.FailureHandler 0 does the same when it failed). Written from its caller.
public final class MapSuccessListener implements OnSuccessListener {
    public final Object owner;
    public final Object map;
    public final Object changes;
    public final int kind;

    public MapSuccessListener(Object owner, Object map, Object changes, int kind) {
        this.owner = owner;
        this.map = map;
        this.changes = changes;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        AccountSettings settings = (AccountSettings) owner;
        ((ArrayMap) map).clear();
        ((HashMap) changes).clear();
        settings.arrayMapPool.release(map);
        settings.hashMapPool.release(changes);
    }
}
