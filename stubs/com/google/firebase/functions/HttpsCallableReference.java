// In-memory stand-in for com.google.firebase.functions.HttpsCallableReference: see FirebaseFunctions.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        FirebaseFunctions.EXECUTOR.execute(() -> {
            FirebaseFunctions.CallableHandler handler = FirebaseFunctions.handler(name);
            try {
                // A name with no handler fails with FAILED_PRECONDITION here; Cloud Functions
                // reports an unknown function as NOT_FOUND.
                if (handler == null) {
                    throw new FirebaseFunctionsException("The purchase could not be verified.",
                            FirebaseFunctionsException.Code.FAILED_PRECONDITION, null);
                }
                source.setResult(new HttpsCallableResult(handler.call(data)));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
