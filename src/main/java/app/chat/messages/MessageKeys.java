package app.chat.messages;

import app.chat.handlers.ValueSupplier;

import com.chat.chinadating.Message.MessageClass;

import common.IndexedFactory;

/**
 * Key and hash helpers for chat messages.
 */
public abstract class MessageKeys {

    // 64-bit FNV-1a hash, masked to a non-negative value
    public static long hashString(String s) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0, len = s.length(); i < len; i++) {
            h = (h ^ (s.charAt(i) & 0xFFFF)) * 0x100000001b3L;
        }
        // Masking clears the sign bit, so the result always lies between 0 and Long.MAX_VALUE.
        return h & Long.MAX_VALUE;
    }

    public static final ValueSupplier hashes =
            new ValueSupplier(7);

    public static final IndexedFactory comparator = new IndexedFactory(14);

    /**
     * Build cache/map key = sender + "_" + receiver + "_" + timestamp(ms)
     * Uses a shared StringBuilder, returns null if the message, its timestamp, sender or receiver is missing.
     */
    public static String buildKey(MessageClass msg) {
        if (msg == null) return null;
        com.google.firebase.Timestamp ts = msg.getChatDateSent();
        String sender = msg.getChatSender();
        String receiver = msg.getChatReceiver();
        if (ts == null || sender == null || receiver == null) return null;
        // Nanoseconds are truncated to milliseconds. 12 s and 345,678,901 ns give 12345.
        long ms = ts.getSeconds() * 1000L + (ts.getNanoseconds() / 1_000_000);
        StringBuilder sb = (StringBuilder) hashes.get();
        // The shared builder is cleared first so text from an earlier key never carries over.
        sb.setLength(0);
        sb.append(sender).append('_').append(receiver).append('_').append(ms);
        return sb.toString();
    }
}
