package app.chat;

// Freed record offsets of one size in the chats' mapped file (DiskCache): an int ring-buffer queue
public final class OffsetQueue {
    public int count;
    public int[] items = new int[4];
    public int head;
    public int mask = 3;

    public final void add(int value) {
        if (count == items.length) {
            int[] grown = new int[items.length * 2];
            for (int i = 0; i < count; i++) {
                grown[i] = items[(head + i) & mask];
            }
            items = grown;
            head = 0;
            mask = grown.length - 1;
        }
        items[(head + count) & mask] = value;
        count++;
    }
}
