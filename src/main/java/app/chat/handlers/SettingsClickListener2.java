package app.chat.handlers;


import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.listeners.FirestoreResultHandler;
import com.chat.chinadating.Settings.ApplicationSettingsActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;


import java.util.HashMap;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int mode;
    public final ApplicationSettingsActivity activity;
	public SettingsClickListener2 (ApplicationSettingsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.mode) {
			case 1:
				this.activity.finish();
				return;
			case 0:
				ApplicationSettingsActivity aactivity = this.activity;
				if (!aactivity.isFinishing()) {
					Class<?> activityClass = (Class)ActivityRegistry.activityClasses.get(view.getId());
					if (activityClass != null) {
						try {
							HashMap<Class<?>, Intent> cache = aactivity.cache;
							Intent cachedIntent = (Intent)cache.get(activityClass);
							Intent intent = cachedIntent;
							if (cachedIntent == null) {
								intent = new Intent(aactivity, activityClass);
								cache.put(activityClass, intent);
							}

							aactivity.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(aactivity, 2131886897, 0).show();
						}
					}
				}
				return;
			default:
				break;
		}

		ApplicationSettingsActivity settingsActivity = this.activity;
				Context applicationContext = settingsActivity.getApplicationContext();
				Context context;
				if (applicationContext == null) {
					context = settingsActivity;
				} else {
					context = applicationContext;
				}

				AppUpdateManager updateManager = AppUpdateManagerFactory.create(context);

		settingsActivity.appUpdateManager = updateManager;
		Task task;
		task = updateManager.getAppUpdateInfo();

		task.addOnSuccessListener(new FirestoreResultHandler(settingsActivity, 1));
    }
}
