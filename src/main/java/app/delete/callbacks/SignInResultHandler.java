package app.delete.callbacks;

import com.chat.chinadating.Delete.DeleteActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.auth_api.zbay;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import app.listeners.DispatchCallback;

import helpers.ResultCollector;

import signin.SignInCallbacks;

import credentials.TokenSignInRequest;

import results.ResultListener;
import results.ResultData;

import java.util.ArrayList;
import java.util.List;

public final class SignInResultHandler implements ResultListener, CancellationCheck, Continuation {

    public final DeleteActivity activity;
    public final int mode;

    public SignInResultHandler(DeleteActivity deleteActivity, int i) {
        this.mode = i;
        this.activity = deleteActivity;
    }

    @Override
    public boolean get() {
        switch (mode) {
            case 1:
                return activity.destroyed;
            default:
                return activity.paused;
        }
    }

    @Override
    public void onResult(Object obj) {
        ResultData resultData = (ResultData) obj;
        List list = DeleteActivity.CATEGORIES;
        DeleteActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (resultData.resultCode != -1 || resultData.data == null) return;
        try {
            String str = new zbay(activity, new SignInCallbacks()).getSignInCredentialFromIntent(resultData.data).k;
            activity.currentUser.reauthenticate(new TokenSignInRequest(str, null)).addOnCompleteListener(new DeleteCompleteListener(activity, 2));
        } catch (ApiException e) {
            activity.showMessage("Google sign-in failed");
        }
    }

    @Override
    public Object then(Task task) {
        List list = DeleteActivity.CATEGORIES;
        DeleteActivity activity = this.activity;
        activity.getClass();
        if (!task.isSuccessful()) {
            return Tasks.forResult(null);
        }
        ArrayList arrayList = new ArrayList();
        ListResult result = (ListResult) task.getResult();
        for (StorageReference reference : (List<StorageReference>) result.b) {
            arrayList.add(reference.b());
        }
        for (StorageReference reference : (List<StorageReference>) result.a) {
            arrayList.add(reference.e().continueWithTask(new DispatchCallback(18, activity, reference)));
        }
        return Tasks.whenAllComplete(arrayList).continueWith(new ResultCollector(5));
    }
}
