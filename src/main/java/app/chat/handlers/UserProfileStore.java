package app.chat.handlers;

import com.chat.chinadating.Settings.SettingsActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;

// Continuations of the settings screen (activity, kind): 0 = the user document was read (from the server or the cache):
// its settings values go into a SettingsSnapshot and each is kept in the SettingsCache preferences (DispatchTask 4),
// which the screen shows (HandlerTask 1)
public final class UserProfileStore implements Continuation {
    public final SettingsActivity activity;
    public final int kind;

    public UserProfileStore(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object then(Task task) {
        if (!task.isSuccessful()) return Tasks.forException(task.getException());
        DocumentSnapshot document = (DocumentSnapshot) task.getResult();
        Map<String, String> entries = new HashMap<>();
        for (String key : SettingsActivity.settingKeys) {
            String value = document.exists() ? document.getString(key) : null;
            if (value == null) continue;
            entries.put(key, value);
            new DispatchTask(activity, value, key, 4).run();
        }
        return Tasks.forResult(new SettingsSnapshot(entries));
    }
}
