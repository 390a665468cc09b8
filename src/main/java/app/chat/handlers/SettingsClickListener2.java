package app.chat.handlers;

/* Library code (imports used only by the library code below): out of the build, see README.
import M2.X0_2;
*/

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

/* Library code (imports used only by the library code below): out of the build, see README.
import y3.b_2;
import y3.e_2;
import y3.i_2;
import y3.g_2;
import z3.c_2;
import z3.m_2;
*/

import java.util.HashMap;

/**
 * Mode 1 closes the screen, mode 0 opens the screen registered for the clicked view, and any other
 * mode checks for an app update.
 */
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
					// Views with no entry in ActivityRegistry do nothing.
					Class<?> activityClass = (Class)ActivityRegistry.activityClasses.get(view.getId());
					if (activityClass != null) {
						try {
							// One Intent per target class is kept in the activity's cache and
							// reused on later clicks.
							HashMap<Class<?>, Intent> cache = aactivity.cache;
							Intent cachedIntent = (Intent)cache.get(activityClass);
							Intent intent = cachedIntent;
							if (cachedIntent == null) {
								intent = new Intent(aactivity, activityClass);
								cache.put(activityClass, intent);
							}

							aactivity.startActivity(intent);
						} catch (Exception e) {
							// If the start fails, a toast is shown instead; 0 is
							// Toast.LENGTH_SHORT.
							Toast.makeText(aactivity, 2131886897, 0).show();
						}
					}
				}
				return;
			default:
				break;
		}

		// Update check: creates the update manager, stores it on the activity, and requests update
		// info.
		ApplicationSettingsActivity settingsActivity = this.activity;
		/* Library code (app-update, inlined body of AppUpdateManagerFactory.create): out of the build, see README.
		d5.g_2 component;
		synchronized (b_2.class) {
			if (b_2.a == null) {
		*/
				Context applicationContext = settingsActivity.getApplicationContext();
				Context context;
				// The application context is preferred, and the activity is used only when it is
				// null.
				if (applicationContext == null) {
					context = settingsActivity;
				} else {
					context = applicationContext;
				}

				/* Library code (app-update, inlined body of AppUpdateManagerFactory.create): out of the build, see README.
				X0_2 contextModule = new X0_2(context, 7, false);
				b_2.a = new d5.g_2(contextModule);
			}
			component = b_2.a;
		}
				*/
				AppUpdateManager updateManager = AppUpdateManagerFactory.create(context);

		/* Library code (app-update, inlined body of AppUpdateManagerFactory.create): out of the build, see README.
		e_2 updateManager = (e_2)((c_2)component.b).zza();
		*/
		settingsActivity.appUpdateManager = updateManager;
		/* Library code (app-update, inlined body of AppUpdateManager.getAppUpdateInfo): out of the build, see README.
		String packageName = updateManager.b.getPackageName();
		R3.a_2 logger = i_2.e;
		i_2 updateService = updateManager.a;
		*/
		Task task;
		/* Library code (app-update, inlined body of AppUpdateManager.getAppUpdateInfo): out of the build, see README.
		m_2 connection = updateService.a;
		if (connection == null) {
			Object[] args = new Object[]{-9};
			if (Log.isLoggable("PlayCore", 6)) {
				Log.e("PlayCore", R3.a_2.b(logger.b, "onError(%d)", args));
			}

			task = Tasks.forException(new A3.a_2(-9));
		} else {
			logger.a("requestUpdateInfo(%s)", packageName);
			TaskCompletionSource source = new TaskCompletionSource();
			g_2 request = new g_2(updateService, source, packageName, source);
			g_2 dispatch = new g_2(connection, source, source, request);
			connection.a().post(dispatch);
			task = source.getTask();
		}
		*/
		task = updateManager.getAppUpdateInfo();

		// The lookup is asynchronous, and only success is handled (FirestoreResultHandler mode 1).
		// A failed lookup leaves the screen unchanged.
		task.addOnSuccessListener(new FirestoreResultHandler(settingsActivity, 1));
    }
}
