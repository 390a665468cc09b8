package app.chat.messages;

// R8-merged Runnable (callback, error, kind) on the main thread: a chat repository request failed
// (0 chat delete, 1 profile load): the callback is cancelled
public final class ProfileErrorRunnable implements Runnable {
    public final ProfileLoader callback;
    public final Exception error;
    public final int kind;

    public ProfileErrorRunnable(Object callback, Exception error, int kind) {
        this.callback = (ProfileLoader) callback;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (callback != null) callback.onCancel();
    }
}
