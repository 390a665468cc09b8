/*
 * Runs deferred work for the administration screen, chosen by a kind code. Kind 0 shows the
 * content, builds the intents and then attaches the click listeners, but only while the activity
 * is not finishing and its binding is still set. Any other kind finishes the activity unless it is
 * already finishing.
 */
package app.listeners;

import com.chat.chinadating.Reports.AdministrationActivity;

public final class AdministrationRunnable implements Runnable {
    public final int kind;
    public final AdministrationActivity activity;

    public AdministrationRunnable(AdministrationActivity administrationActivity, int i) {
        this.kind = i;
        this.activity = administrationActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdministrationActivity administrationActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = AdministrationActivity.defaultMode;
                // Intents are created before the listeners are attached, so the click handlers
                // read filled fields.
                if (!administrationActivity.isFinishing() && administrationActivity.binding != null) {
                    administrationActivity.setContentVisible(true);
                    administrationActivity.createIntents();
                    administrationActivity.setClickListeners();
                    return;
                }
                return;
            default:
                int i2 = AdministrationActivity.defaultMode;
                if (!administrationActivity.isFinishing()) {
                    administrationActivity.finish();
                    return;
                }
                return;
        }
    }
}
