// In-memory stand-in for com.google.firebase.functions.FirebaseFunctions: no backend; every callable is refused
// (the only callables verify purchases, and billing answers unpaid) unless a test registers a handler for it.
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFunctions {
    /** A test's stand-in for one callable: answers its data, or throws as the function would fail. */
    public interface CallableHandler {
        Object call(Object data) throws Exception;
    }

    private static FirebaseFunctions instance;
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "functions-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, CallableHandler> handlers = new HashMap<>();

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    /** Test hook only (no app code calls it): answers the callable `name` with handler; null restores the refusal. */
    public static synchronized void setCallableHandlerForTest(String name, CallableHandler handler) {
        if (handler == null) handlers.remove(name);
        else handlers.put(name, handler);
    }

    static synchronized CallableHandler handler(String name) {
        return handlers.get(name);
    }
}
