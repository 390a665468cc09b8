package app.delete.callbacks;

import com.google.android.gms.tasks.Task;

// Starts (again) one step of a deletion; the deleter calls it for each retry
public interface TaskSupplier {
    Task get();
}
