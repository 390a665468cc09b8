package app.profile.tasks;

import executors.ExecutorPool;

import java.util.concurrent.Executor;

// Runs the callbacks of a profile fetch on the app's background executor (tag 2: success, 3: failure)
public final class ReportedUsersClickHandler implements Executor {
    public final ProfileRepository repository;
    public final int tag;

    public ReportedUsersClickHandler(ProfileRepository repository, int tag) {
        this.repository = repository;
        this.tag = tag;
    }

    @Override
    public final void execute(Runnable command) {
        ((ExecutorPool) repository.executor).execute(command, 2);
    }
}
