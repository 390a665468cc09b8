package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/* Library code (firebase-components, firestore, firebase-functions): imports, out of the build, see README.
import background.BackgroundComponent;
import bindings.ActivityBinding;
import callable.CallContext;
import callable.CallOptions;
import callable.CallableClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.auth.User;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.firestore.util.Listener;
import components.QualifiedKey;
import components.Registrar;
import core.AppContextHolder;
*/
import com.google.firebase.firestore.DocumentSnapshot;
import io.reactivex.rxjava3.functions.Consumer;
/* Library code (firebase-functions, firebase-components): imports, out of the build, see README.
import kotlin.jvm.internal.Intrinsics;
import providers.ProvidedService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
*/

// Shared holder for several callbacks; kind selects the behaviour of then().
public final class CallbackHolder implements Consumer {
    /**
     * Only accept() is compiled, and it ignores kind. owner must be a UserViewHolder, and fieldKey
     * and dialogTitle must be Strings. extra is the user id passed on to the update button.
     */
    public final int kind;
    public final Object owner;
    public final Object fieldKey;
    public final Object dialogTitle;
    public final Object extra;

    /**
     * The argument order is owner, fieldKey, dialogTitle, extra, with kind last.
     */
    public CallbackHolder(Object owner, Object fieldKey, Object dialogTitle, Object extra, int i) {
        this.kind = i;
        this.owner = owner;
        this.fieldKey = fieldKey;
        this.dialogTitle = dialogTitle;
        this.extra = extra;
    }

    /**
     * Receives the fetched user document and opens an edit dialog for the single field named by
     * fieldKey. Constructor arguments of other types fail here with a ClassCastException.
     */
    @Override
    public void accept(Object o) {
        UserViewHolder holder = (UserViewHolder) this.owner;
        String fieldKey = (String) this.fieldKey;
        String dialogTitle = (String) this.dialogTitle;
        DocumentSnapshot snapshot = (DocumentSnapshot) o;
        holder.getClass();
        String label = snapshot.getString(fieldKey);
        // A missing or null field opens the dialog with an empty box instead of failing.
        String currentValue = label != null ? label : "";
        Context context = holder.context;
        EditText passwordInput = new EditText(context);
        passwordInput.setText(currentValue);
        // The current value is pre-selected, so typing replaces it.
        passwordInput.setSelectAllOnFocus(true);
        // The write runs only from the Update button, through FieldUpdateClickListener kind 0 with
        // the user id, holder, input and field key. Cancel passes a null listener and just
        // dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(dialogTitle).setView(passwordInput).setPositiveButton("Update", new FieldUpdateClickListener(0, (String) this.extra, holder, passwordInput, fieldKey)).setNegativeButton("Cancel", null).show();
    }

    /* Library code (firebase-components ComponentFactory, firestore FirestoreClient listener, firebase-functions callable continuations): out of the build, see README.
    @Override
    public Object create(ActivityBinding container) {
        return new BackgroundComponent(
                (AppContextHolder) container.get(AppContextHolder.class),
                container.getProvider(ProvidedService.class),
                (Executor) container.getQualified((QualifiedKey) this.owner),
                (Executor) container.getQualified((QualifiedKey) this.fieldKey),
                (Executor) container.getQualified((QualifiedKey) this.dialogTitle),
                (ScheduledExecutorService) container.getQualified((QualifiedKey) this.extra)
        );
    }

    @Override // com.google.firebase.firestore.util.Listener
    public void onValue(Object obj) {
        FirestoreClient firestoreClient = (FirestoreClient) this.owner;
        FirestoreClient.a(firestoreClient, (AtomicBoolean) this.fieldKey, (TaskCompletionSource) this.dialogTitle, (AsyncQueue) this.extra, (User) obj);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        URL url;
        int i = this.kind;
        Object obj = this.dialogTitle;
        Object obj2 = this.extra;
        Object obj3 = this.fieldKey;
        Object obj4 = this.owner;
        switch (i) {
            case 3:
                CallableClient client = (CallableClient) obj4;
                Intrinsics.checkNotNullParameter(client, "this$0");
                String str = (String) obj3;
                Intrinsics.checkNotNullParameter(str, "$name");
                CallOptions customMetadata = (CallOptions) obj2;
                Intrinsics.checkNotNullParameter(customMetadata, "$options");
                Intrinsics.checkNotNullParameter(task, "task");
                if (!task.isSuccessful()) {
                    Exception exceptione = task.getException();
                    Intrinsics.checkNotNull(exceptione);
                    return Tasks.forException(exceptione);
                }
                CallContext authToken = (CallContext) task.getResult();
                Object[] objArrCopyOf = {client.region, client.projectId, str};
                String strFormat = String.format(client.urlFormat, Arrays.copyOf(objArrCopyOf, 3));
                if (client.customOrigin != null) {
                    strFormat = client.customOrigin + "/" + str;
                }
                try {
                    url = new URL(strFormat);
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
                HashMap<String, String> headers = (HashMap) obj;
                return client.call(url, headers, authToken, customMetadata);
            default:
                CallableClient client2 = (CallableClient) obj4;
                Intrinsics.checkNotNullParameter(client2, "this$0");
                URL url3 = (URL) obj3;
                Intrinsics.checkNotNullParameter(url3, "$url");
                CallOptions customMetadata2 = (CallOptions) obj2;
                Intrinsics.checkNotNullParameter(customMetadata2, "$options");
                Intrinsics.checkNotNullParameter(task, "task");
                if (!task.isSuccessful()) {
                    Exception exceptione2 = task.getException();
                    Intrinsics.checkNotNull(exceptione2);
                    return Tasks.forException(exceptione2);
                }
                CallContext authToken2 = (CallContext) task.getResult();
                HashMap<String, String> headers2 = (HashMap) obj;
                return client2.call(url3, headers2, authToken2, customMetadata2);
        }
    }

    public CallbackHolder(CallableClient client, HashMap headers, CallOptions customMetadata) {
        this.kind = 4;
        this.owner = client;
        this.fieldKey = null;
        this.dialogTitle = headers;
        this.extra = customMetadata;
    }
    */
}
