package messages;

import app.chat.messages.ProfileLoader;

import com.google.android.gms.tasks.OnSuccessListener;

// MessageActivity's block / unblock write succeeded (0 block, 1 unblock): the screen's callback gets the result
public final class SuccessCallback implements OnSuccessListener {
    public final ProfileLoader callback;
    public final int kind;

    public SuccessCallback(ProfileLoader callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        callback.onSuccess(result);
    }
}
