package ui.listeners;

import executors.ExecutorPool;

// Holder of the app-wide executor
public final class AppExecutors {
    public static final ExecutorPool instance = new ExecutorPool();

    private AppExecutors() {
    }
}
