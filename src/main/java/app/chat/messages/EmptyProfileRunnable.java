package app.chat.messages;

// R8-merged Runnable (callback, kind) on the main thread: 0 = the requested profile does not exist (onCancel),
// 1 = the chat was deleted (onSuccess)
public final class EmptyProfileRunnable implements Runnable {
    public final ProfileLoader callback;
    public final int kind;

    public EmptyProfileRunnable(Object callback, int kind) {
        this.callback = (ProfileLoader) callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (callback == null) return;
        if (kind == 1) {
            callback.onSuccess(null);
        } else {
            callback.onCancel();
        }
    }
}
