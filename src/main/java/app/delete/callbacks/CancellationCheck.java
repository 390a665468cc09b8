package app.delete.callbacks;

// Tells a running deletion to stop: the screen is gone (destroyed) or in the background (paused)
public interface CancellationCheck {
    boolean get();
}
