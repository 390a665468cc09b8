package app.listeners2;

import com.chat.chinadating.Main.MainApplication;

import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.util.Set;

import app.profile.tasks.CacheFileReader;
import app.profile.tasks.ProfileRepository;

public final class AppCleanupTask implements Runnable {
    public final int mode;
    public final MainApplication app;

    public AppCleanupTask(MainApplication app, int mode) {
        this.mode = mode;
        this.app = app;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainApplication app = this.app;
                if (ProfileRepository.instance != null) {
                    ProfileRepository repo = ProfileRepository.getInstance(app);
                    ((LruCache) repo.memoryCache).evictAll();
                    ((Set) repo.missingIds).clear();
                    CacheFileReader.clearCache((File) repo.cacheDir);
                }
                return;
            default:
                app = this.app;
                Glide.get(app).setMemoryCategory(MemoryCategory.HIGH);
        }
    }
}
