package app.listeners;

// Callbacks merged by R8 (owner, kind): 0, 2, 3, 5, 13 are a cache's back-reference to its pager/repository
// (field target); 8, 9, 10 are screens' ActivityResultCallbacks, the profile-request ones a ProfileRepository
// MessageCallback, 20 and 25 TypedHolder/TaskRunnable jobs (each area adds its interface and case)
public final class PageCursor {
    public final Object target;
    public final int kind;

    public PageCursor(Object owner, int kind) {
        this.target = owner;
        this.kind = kind;
    }
}
