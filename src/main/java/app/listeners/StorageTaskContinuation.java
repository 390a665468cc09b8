/*
 * Continuation that, once the previous task completes, deletes the stored Storage reference and
 * returns that delete task, whatever the previous task's outcome. Both branches do the same, so
 * the index has no effect.
 */
package app.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class StorageTaskContinuation
implements Continuation {
    public final int index;
    public final com.google.firebase.storage.StorageReference storageRef;

    public StorageTaskContinuation(com.google.firebase.storage.StorageReference storageRef, int n) {
        this.index = n;
        this.storageRef = storageRef;
    }

    @Override
    public final Object then(Task task) {
        com.google.firebase.storage.StorageReference storageRef = this.storageRef;
        // Index 0 and every other index reach the same delete call.
        switch (this.index) {
            case 0:
                return storageRef.delete();
            default:
                return storageRef.delete();
        }
    }
}
