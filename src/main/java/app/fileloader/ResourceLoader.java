/*
 * Holds what is needed to load a named file with a cache file, and picks a key array from the
 * running Android API level once, at construction. openAssetStream opens packaged assets as
 * streams and warns the listener when an asset can't be opened because it is compressed. dispatch
 * hands work to the executor wrapped in a UiActionRunnable, so that work runs on the executor's
 * threads. The initialized, keyBytes and fileEntries fields are not set by this code.
 */
package app.fileloader;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import app.chat.handlers.UiActionRunnable;

public final class ResourceLoader {
    public final Executor executor;
    public final LoaderListener listener;
    public boolean initialized = false;
    public byte[] keyBytes;
    public FileEntry[] fileEntries;
    public final String fileName;
    public final File cacheFile;
    public final byte[] versionKey;

    public ResourceLoader(AssetManager manager, Executor executor, LoaderListener listener, String fileName, File cacheFile) {
        this.executor = executor;
        this.listener = listener;
        this.fileName = fileName;
        this.cacheFile = cacheFile;
        // Levels below 24 leave the key null; 31 and above share one array; 24–25 and 28–30 each
        // share one. For example, API 29 gets VERSION_API28.
        int apiLevel = Build.VERSION.SDK_INT;
        byte[] key = null;
        if (apiLevel >= 24) {
            if (apiLevel >= 31) {
                key = VersionKeys.VERSION_API31;
            } else {
                switch (apiLevel) {
                    case 24:
                    case 25:
                        key = VersionKeys.VERSION_API24;
                        break;
                    case 26:
                        key = VersionKeys.VERSION_API26;
                        break;
                    case 27:
                        key = VersionKeys.VERSION_API27;
                        break;
                    case 28:
                    case 29:
                    case 30:
                        key = VersionKeys.VERSION_API28;
                        break;
                    default:
                        break;
                }
            }
        }
        this.versionKey = key;
    }

    /**
     * Returns null when the asset can't be opened. AssetManager.openFd throws
     * FileNotFoundException for compressed assets with a message mentioning "compressed", and only
     * that case reaches the listener. Other I/O failures propagate to the caller.
     */
    public final FileInputStream openAssetStream(AssetManager manager, String path) throws IOException {
        FileInputStream stream = null;
        try {
            stream = manager.openFd(path).createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("compressed")) {
                this.listener.onCompressedAsset();
            }
        }
        return stream;
    }

    public final void dispatch(int action, Serializable data) {
        // The constant 4 is passed to UiActionRunnable unchanged along with the action and data.
        app.chat.handlers.UiActionRunnable runnable = new UiActionRunnable(this, action, 4, data);
        this.executor.execute(runnable);
    }
}
