/*
 * Task completion callback that ignores the finished task; its body only reads SettingsActivity's
 * static main handler, with no other effect.
 */
package app.chat.handlers;

import android.os.Handler;

import com.chat.chinadating.Settings.SettingsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmptyCompleteListener implements OnCompleteListener {

    @Override
    public final void onComplete(Task task) {
        Handler handler = SettingsActivity.mainHandler;
    }
}
