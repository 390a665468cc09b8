package messages;

import androidx.annotation.NonNull;

import app.chat.messages.ImageCallbackHandler;

import com.google.android.gms.tasks.OnFailureListener;

// MessageActivity's block-state read failed: the handler shows the error
public final class ImageFailureListener implements OnFailureListener {
    public final ImageCallbackHandler callback;
    public final int kind;

    public ImageFailureListener(ImageCallbackHandler callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        callback.onError(e.getMessage());
    }
}
