package app.delete.callbacks;

import android.content.Context;

// A background action on a Context and a value (app.chat.handlers.DispatchTask kind 20; nothing in the tree creates
// that kind, so no implementation is known)
public interface ContextTask {
    void execute(Context context, String value);
}
