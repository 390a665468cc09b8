package messages;

import androidx.annotation.NonNull;

import app.chat.messages.ProfileLoader;

import com.google.android.gms.tasks.OnFailureListener;

// MessageActivity's block / unblock write failed (0 block, 1 unblock): the screen's callback is told
public final class FailureCallback implements OnFailureListener {
    public final ProfileLoader callback;
    public final int kind;

    public FailureCallback(ProfileLoader callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        callback.onCancel();
    }
}
