/*
 * Drives the staged deletion of a reported user: each mode of then() inspects the result of one
 * stage and either starts the next Firebase operation or ends the chain with a failed task. All
 * stages share one DeleteState, which carries the user id, a backup of the user document and a
 * flag saying the document is gone. A failed stage hands off to ReportedUserDelete.saveUserData
 * with a stage-specific message, while a destroyed or paused owner turns the step into an
 * "Operation cancelled" failure. As a TaskSupplier, get() starts the storage stage by listing
 * every file under the user's id.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportedUserDelete;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

/* Library code (imports used only by the library code below): out of the build, see README.
import app.auth.DeleteUserCallback;
import app.context.AppContextHolder;
*/
import com.google.firebase.auth.FirebaseUser;
import util.CacheUtils;
import data.AppDatabase;
import app.delete.callbacks.TaskSupplier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeleteStepContinuation implements Continuation, TaskSupplier {

    public final int mode;
    public final ReportedUserDelete delete;
    public final DeleteState state;

    public DeleteStepContinuation(ReportedUserDelete delete, DeleteState state, int mode) {
        this.mode = mode;
        this.delete = delete;
        this.state = state;
    }

    /**
     * Ignores the mode; any instance asked lists the storage folder named by state.userId and
     * passes the listing to ReportedUserDeleteContinuation in mode 0.
     */
    @Override
    public Task get() {
        List list = ReportedUserDelete.CLEARABLE_COLLECTIONS;
        ReportedUserDelete reportedUserDelete = this.delete;
        reportedUserDelete.getClass();
        String str = this.state.userId;
        return reportedUserDelete.storage.getReference().child(str).listAll().continueWithTask(new ReportedUserDeleteContinuation(reportedUserDelete, 0));
    }

    @Override
    public Object then(Task task) {
        DeleteState state = this.state;
        ReportedUserDelete reportedUserDelete = this.delete;
        switch (mode) {
            // Follows the user document deletion: on success it sets documentDeleted before
            // deleting the user's entry under reports/user/reports, so the state already shows the
            // main document is gone.
            case 0: {
                Task continueWithTask;
                if (!reportedUserDelete.destroyed && !reportedUserDelete.paused) {
                    if (!task.isSuccessful()) {
                        continueWithTask = reportedUserDelete.saveUserData(state, "Main document deletion failed", task.getException());
                    } else {
                        state.documentDeleted = true;
                        DocumentReference document = reportedUserDelete.firestore.collection("reports").document("user");
                        continueWithTask = document.collection("reports").document(state.userId).delete();
                    }
                } else {
                    continueWithTask = CacheUtils.failedTask("Operation cancelled");
                }
                return continueWithTask;
            }
            // Follows the report deletion: the Firebase Auth account is deleted only when the
            // signed-in user's uid equals the target id; otherwise, including when nobody is
            // signed in, the step succeeds with a null result.
            case 1: {
                Task continueWithTask;
                if (!reportedUserDelete.destroyed && !reportedUserDelete.paused) {
                    if (!task.isSuccessful()) {
                        continueWithTask = reportedUserDelete.saveUserData(state, "Report deletion failed", task.getException());
                    } else {
                        state.getClass();
                        FirebaseUser currentUser = reportedUserDelete.auth.getCurrentUser();
                        if (currentUser != null) {
                            FirebaseUser userProfile = currentUser;
                            if (userProfile.getUid().equals(state.userId)) {
                                /* Library code (firebase-auth, inlined body of FirebaseUser.delete): out of the build, see README.
                                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(AppContextHolder.getInstance(userProfile.appName));
                                DeleteUserCallback deleteUserCallback = new DeleteUserCallback(firebaseAuth, currentUser);
                                */
                                return currentUser.delete();
                            }
                        }
                        continueWithTask = Tasks.forResult(null);
                    }
                } else {
                    continueWithTask = CacheUtils.failedTask("Operation cancelled");
                }
                return continueWithTask;
            }
            // Unlike the other stages, only destruction cancels this one, so a paused owner still
            // has the result processed; on success the backup and the documentDeleted flag are
            // cleared.
            case 2: {
                Task continueWithTask;
                if (reportedUserDelete.destroyed) {
                    continueWithTask = CacheUtils.failedTask("Operation cancelled");
                } else if (!task.isSuccessful()) {
                    continueWithTask = reportedUserDelete.saveUserData(state, "Auth account deletion failed", task.getException());
                } else {
                    state.getClass();
                    state.backupData = null;
                    state.documentDeleted = false;
                    continueWithTask = Tasks.forResult(null);
                }
                return continueWithTask;
            }
            // Backup check on the user snapshot: it must exist and hold at least one field. The
            // data is stored in state even when empty, and a missing document fails with "User
            // document not found".
            case 4: {
                List list = ReportedUserDelete.CLEARABLE_COLLECTIONS;
                reportedUserDelete.getClass();
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                    Map<String, Object> data = ((DocumentSnapshot) task.getResult()).getData();
                    state.backupData = data;
                    if (data == null || data.isEmpty()) return CacheUtils.failedTask("Backup verification failed - no data");
                    return Tasks.forResult(null);
                }
                return CacheUtils.failedTask("User document not found");
            }
            // After the backup, a failed task is rethrown with its own exception or a generic
            // "Backup failed"; on success deletionManager.recover gets the "storage" key and a
            // mode 3 instance, whose get() lists the user's storage files.
            case 5:
                return !reportedUserDelete.destroyed && !reportedUserDelete.paused ? !task.isSuccessful() ? Tasks.forException(task.getException() != null ? task.getException() : new Exception("Backup failed")) : reportedUserDelete.deletionManager.recover("storage", new DeleteStepContinuation(reportedUserDelete, state, 3)) : CacheUtils.failedTask("Operation cancelled");
            // After storage deletion, one delete task starts per entry in CLEARABLE_COLLECTIONS
            // plus one batched delete of posts, so n collections give n + 1 tasks. whenAllComplete
            // succeeds once all finish, even if some failed, so judging the individual results is
            // left to the FactoryHolder continuation in mode 6.
            case 6: {
                Task continueWithTask;
                if (!reportedUserDelete.destroyed && !reportedUserDelete.paused) {
                    if (!task.isSuccessful()) {
                        continueWithTask = reportedUserDelete.saveUserData(state, "Storage deletion failed", task.getException());
                    } else {
                        state.getClass();
                        ArrayList arrayList = new ArrayList();
                        Iterator it = ReportedUserDelete.CLEARABLE_COLLECTIONS.iterator();
                        while (it.hasNext()) {
                            arrayList.add(reportedUserDelete.deletionManager.deleteCategory((String) it.next()));
                        }
                        AppDatabase appDatabase = reportedUserDelete.deletionManager;
                        arrayList.add(appDatabase.deleteAll(appDatabase.batchSizeFor("posts"), "posts"));
                        Task whenAllComplete = Tasks.whenAllComplete(arrayList);
                        FactoryHolder reportCache = new FactoryHolder(6);
                        continueWithTask = whenAllComplete.continueWith(reportCache);
                    }
                } else {
                    continueWithTask = CacheUtils.failedTask("Operation cancelled");
                }
                return continueWithTask;
            }
            // Mode 3 and any other unlisted mode: after the subcollections are cleared, deletes
            // the user's document in the users collection.
            default: {
                Task continueWithTask;
                if (!reportedUserDelete.destroyed && !reportedUserDelete.paused) {
                    if (!task.isSuccessful()) {
                        continueWithTask = reportedUserDelete.saveUserData(state, "Subcollections deletion failed", task.getException());
                    } else {
                        state.getClass();
                        continueWithTask = reportedUserDelete.firestore.collection("users").document(state.userId).delete();
                    }
                } else {
                    continueWithTask = CacheUtils.failedTask("Operation cancelled");
                }
                return continueWithTask;
            }
        }
    }
}
