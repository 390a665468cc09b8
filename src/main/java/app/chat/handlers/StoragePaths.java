package app.chat.handlers;

// The app-data folders whose files all count towards SystemMetricsActivity's storage figure (elsewhere only image and
// data files count: app.listeners.TaskRunnable 5). The folder names are a guess.
public final class StoragePaths {
    public static final String[] trackedDirs = {"cache", "databases", "files", "shared_prefs"};

    private StoragePaths() {
    }
}
