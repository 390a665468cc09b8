/*
 * Success listener that posts the result to the stored consumer on the main thread through
 * ConsumerRunnable when isLoadAllowed is true, and otherwise resets loadState to 0 and drops the
 * result. The two modes differ only in the mode given to ConsumerRunnable, whose run ignores it.
 */
package app.matches.tasks;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SuccessHandler implements OnSuccessListener {
    public final int mode;
    public final ChatController owner;
    public final callbacks.ArgumentHolder consumer;

    /** Posts the result to the consumer on the main thread, or resets loadState when loading is not allowed */
    public SuccessHandler(ChatController owner, callbacks.ArgumentHolder consumer, int mode) {
        this.mode = mode; this.owner = owner; this.consumer = consumer;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 0:
                ChatController c = owner;
                if (c.isLoadAllowed()) ChatController.mainHandler.post(new ConsumerRunnable(consumer, result, 2));
                else c.loadState.set(0);
                break;
            default:
                c = owner;
                if (c.isLoadAllowed()) ChatController.mainHandler.post(new ConsumerRunnable(consumer, result, 1));
                else c.loadState.set(0);
                break;
        }
    }
}
