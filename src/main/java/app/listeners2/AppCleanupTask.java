package app.listeners2;

import com.chat.chinadating.Main.MainApplication;

import android.util.LruCache;

/* Library code (imports used only by the library code below): out of the build, see README.
import imagecache.ResourceMemoryCache;
import imagecache.ThreadChecker;
*/
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.util.Set;

import app.profile.tasks.CacheFileReader;
import app.profile.tasks.ProfileRepository;

/**
 * Mode 0 clears the profile caches. Any other mode raises Glide's memory category.
 */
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
                // Checking the static instance first means the caches are cleared only when a
                // repository already exists.
                if (ProfileRepository.instance != null) {
                    ProfileRepository repo = ProfileRepository.getInstance(app);
                    ((LruCache) repo.memoryCache).evictAll();
                    ((Set) repo.missingIds).clear();
                    // The in-memory entries and the missing-id set are cleared before the cache
                    // directory is handed over.
                    CacheFileReader.clearCache((File) repo.cacheDir);
                }
                return;
            // HIGH lets Glide's memory cache and bitmap pool grow to 1.5 times their base size.
            default:
                app = this.app;
                /* Library code (glide, inlined body of Glide.setMemoryCategory): out of the build, see README.
                com.bumptech.glide.b_2 glide = com.bumptech.glide.b_2.b(app);
                ThreadChecker.assertMainThread();
                ResourceMemoryCache calc = glide.b;
                synchronized (calc) {
                    calc.trimTo(calc.currentMaxSize = Math.round(calc.baseSize * 1.5f));
                }
                glide.a_3.b(1.5f);
                */
                Glide.get(app).setMemoryCategory(MemoryCategory.HIGH);
        }
    }
}
