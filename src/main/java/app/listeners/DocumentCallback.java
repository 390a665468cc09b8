package app.listeners;

import com.chat.chinadating.Settings.AccountSettings;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

// Document loaders of the screens, run on their worker threads; kind 7: AccountSettings' user document (its
// getCachedDocument, AccountSettingsTask's fetch). Written from its caller.
public final class DocumentCallback implements Callable {
    public final Object target;
    public final int kind;

    public DocumentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        AccountSettings settings = (AccountSettings) target;
        return Tasks.await(settings.userDocument.get());
    }
}
