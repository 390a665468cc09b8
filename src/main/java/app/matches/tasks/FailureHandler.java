/*
 * Failure listener that reports a fixed message through showError; the exception itself is never
 * examined.
 */
package app.matches.tasks;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureHandler implements OnFailureListener {
    public final int mode;
    public final ChatController owner;
    public final String message;

    /** Every tag shows the stored message */
    public FailureHandler(ChatController owner, String message, int mode) {
        this.mode = mode; this.owner = owner; this.message = message;
    }

    @Override
    public final void onFailure(Exception e) {
        // The mode does not change the behaviour: every value reaches the same showError call with
        // the stored message.
        switch (mode) {
            case 0:
                ChatController c = owner;
                c.showError(message);
                break;
            default:
                c = owner;
                c.showError(message);
                break;
        }
    }
}
