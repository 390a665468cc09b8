package app.profile.tasks;

import java.util.concurrent.Executor;

import executors.ExecutorPool;

// R8-merged Executor (repository, kind) of a profile fetch's listeners (app.chat.handlers.DispatchTask default case):
// 0 the success listener, 1 the failure listener run on ProfileRepository's background executor
public final class ProfileSuccessListener implements Executor {
    public final ProfileRepository repository;
    public final int kind;

    public ProfileSuccessListener(ProfileRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable runnable) {
        ((ExecutorPool) repository.executor).execute(runnable, 8);
    }
}
