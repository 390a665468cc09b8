/*
 * Performs one of three cache jobs for ChatsCacheManager, chosen by kind. Kind 0 hands the flush
 * job (kind 2) to AppExecutors. Kind 1 rebuilds cached users from preferences. Any other kind
 * flushes pending writes.
 */
package app.chat;

import android.util.Base64;

import com.chat.chinadating.Chats.ChatsCacheManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import ui.listeners.AppExecutors;

public final class ChatsCacheRunnable implements Runnable {
    public final int kind;
    public final ChatsCacheManager target;

    public ChatsCacheRunnable(ChatsCacheManager obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChatsCacheManager chatsCacheManager = this.target;
                // Passes 2 with the task to AppExecutors.execute.
                AppExecutors.instance.execute(new ChatsCacheRunnable(chatsCacheManager, 2), 2);
                return;
            case 1:
                ChatsCacheManager chatsCacheManager2 = this.target;
                CountDownLatch countDownLatch = chatsCacheManager2.loadedLatch;
                try {
                    for (Map.Entry entry : chatsCacheManager2.userPrefs.getAll().entrySet()) {
                        String key = (String) entry.getKey();
                        // Only keys longer than 5 characters that start with 'u' are read. The
                        // user id is the text after the first five characters.
                        if (key.length() > 5 && key.charAt(0) == 'u') {
                            Object value = entry.getValue();
                            if (value instanceof String) {
                                String substring = key.substring(5);
                                try {
                                    // Flag 0 is Base64.DEFAULT. The decoded bytes are kept only if
                                    // CachedUser.isValid accepts the parsed result, and then they
                                    // go to the LRU cache, native storage and a file.
                                    byte[] decode = Base64.decode((String) entry.getValue(), 0);
                                    CachedUser fromBytes = CachedUser.parse(decode);
                                    if (CachedUser.isValid(fromBytes)) {
                                        chatsCacheManager2.userLruCache.put(substring, fromBytes);
                                        chatsCacheManager2.saveUserNative(substring, decode);
                                        chatsCacheManager2.saveUserToFile(substring, decode);
                                    }
                                } catch (Exception unused) {
                                }
                            }
                        }
                    }
                } catch (Exception unused2) {
                } finally {
                    // The latch is counted down in finally, so threads waiting for the load go on
                    // even if reading preferences throws; a bad single entry is skipped by the
                    // inner catch.
                    countDownLatch.countDown();
                }
                return;
            default:
                ChatsCacheManager chatsCacheManager3 = this.target;
                chatsCacheManager3.flushWrites();
                return;
        }
    }
}
