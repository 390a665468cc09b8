package messages;

import androidx.annotation.NonNull;

import app.chat.messages.ImageCallbackHandler;

import com.google.android.gms.tasks.OnFailureListener;

// A block-state read of the message screen failed (kind 1: MessageActivity's read of the partner's block list,
// kind 0: BlockChecker's second read, FirestoreSuccessListener 3): the handler shows the error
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
