package messages;

import android.app.Activity;

/**
 * MessageActivity's send limiter (one per process; MessageActivity.canSendMessage does the counting under its lock):
 * the send times of the last minute in a ring of 16, the recipients written to (userIds..., open addressing) and the
 * recent texts with up to four recipients each (texts..., textUsers in blocks of four). cleanup drops what is older than
 * the window; startCooldown blocks sending for a while. Window and cooldown lengths are a guess (one minute each).
 */
public final class RateLimiter {
    public static volatile RateLimiter instance;
    public static final long WINDOW_MS = 60_000L;
    public static final long COOLDOWN_MS = 60_000L;
    public static final int SLOTS = 32;

    public long lastCleanup;
    public long blockedUntil;
    public int count;
    public int head;
    public int userCount;
    public int textCount;
    public final long[] sendTimes = new long[16];
    public final String[] userIds = new String[SLOTS];
    public final int[] userHashes = new int[SLOTS];
    public final long[] userTimes = new long[SLOTS];
    public final boolean[] textUsed = new boolean[SLOTS];
    public final int[] textHashes = new int[SLOTS];
    public final String[] texts = new String[SLOTS];
    public final long[] textTimes = new long[SLOTS];
    public final String[] textUsers = new String[SLOTS * 4];
    public final int[] textUserCounts = new int[SLOTS];

    public RateLimiter(Activity activity) {
    }

    public final void startCooldown(long now) {
        blockedUntil = now + COOLDOWN_MS;
    }

    // The slot of this recipient, or the free slot where it goes
    public final int userSlot(int hash, String userId) {
        int i = hash & (SLOTS - 1);
        while (userIds[i] != null && !(userHashes[i] == hash && userIds[i].equals(userId))) i = (i + 1) & (SLOTS - 1);
        return i;
    }

    // The slot of this text (compared trimmed, ignoring case), or the free slot where it goes
    public final int textSlot(int hash, String text) {
        int i = hash & (SLOTS - 1);
        while (textUsed[i] && !(textHashes[i] == hash && texts[i].trim().equalsIgnoreCase(text.trim()))) i = (i + 1) & (SLOTS - 1);
        return i;
    }

    public final void cleanup(long now) {
        while (count > 0 && now - sendTimes[head] > WINDOW_MS) {
            head = (head + 1) & 15;
            count--;
        }
        String[] ids = userIds.clone();
        int[] hashes = userHashes.clone();
        long[] times = userTimes.clone();
        java.util.Arrays.fill(userIds, null);
        userCount = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (ids[i] == null || now - times[i] > WINDOW_MS) continue;
            int slot = userSlot(hashes[i], ids[i]);
            userIds[slot] = ids[i];
            userHashes[slot] = hashes[i];
            userTimes[slot] = times[i];
            userCount++;
        }
        boolean[] used = textUsed.clone();
        int[] textHash = textHashes.clone();
        String[] text = texts.clone();
        long[] textTime = textTimes.clone();
        String[] users = textUsers.clone();
        int[] userCounts = textUserCounts.clone();
        java.util.Arrays.fill(textUsed, false);
        java.util.Arrays.fill(texts, null);
        java.util.Arrays.fill(textUsers, null);
        java.util.Arrays.fill(textUserCounts, 0);
        textCount = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (!used[i] || now - textTime[i] > WINDOW_MS) continue;
            int slot = textSlot(textHash[i], text[i]);
            textUsed[slot] = true;
            textHashes[slot] = textHash[i];
            texts[slot] = text[i];
            textTimes[slot] = textTime[i];
            textUserCounts[slot] = userCounts[i];
            System.arraycopy(users, i << 2, textUsers, slot << 2, 4);
            textCount++;
        }
    }
}
