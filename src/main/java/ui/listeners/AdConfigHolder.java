package ui.listeners;

// Holder of the app's AdLoader
public final class AdConfigHolder {
    public static final AdLoader loader = new AdLoader();

    private AdConfigHolder() {
    }
}
