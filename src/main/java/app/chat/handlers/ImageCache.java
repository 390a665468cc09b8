package app.chat.handlers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// The app-wide image cache's worker: one low-priority daemon thread ("ImgProc", NamedThreadFactory's default kind).
// SettingsCompleteListener 1 runs the sign-out cache clearing (UiTaskRunner 14) on it. Written from its caller: only
// the executor is used (the thread factory kind is a guess from its name).
public final class ImageCache {
    static ImageCache instance;

    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory(5));

    ImageCache() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }
}
