package app.config;

// Sizes of the chats cache's object pools (byte streams, lists, maps), set from the device's memory
public final class CacheLimits {
    public final int kind;
    public int streams;
    public int lists;
    public int maps;

    public CacheLimits(int kind) {
        this.kind = kind;
    }
}
