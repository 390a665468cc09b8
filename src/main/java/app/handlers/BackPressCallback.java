/*
 * Handles the system back press for four screens, picked by the action code given with the holding
 * activity. The code decides which activity type the holder is cast to, so a code paired with the
 * wrong activity throws ClassCastException on the first back press.
 */
package app.handlers;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Message.FullImageActivity;
import com.chat.chinadating.Register.RegistrationIntroActivity;
import com.chat.chinadating.Start.StartActivity;

public final class BackPressCallback extends OnBackPressedCallback {
  public final AppCompatActivity activity;
  public final int action;

  public BackPressCallback(AppCompatActivity holder, int action) {
    // Enabled from construction, so back presses are intercepted as soon as the callback is added.
    super(true);

    this.action = action;
    this.activity = holder;
  }

@Override
  public void handleOnBackPressed() {
    switch (action) {
      case 0 -> ((StartActivity) activity).moveTaskToBack(true);
      case 1 -> {
        RegistrationIntroActivity activity = (RegistrationIntroActivity) this.activity;
        // Steps the intro pager back one page, and finishes only from page 0.
        if (activity.currentPage > 0) {
          activity.viewPager.setCurrentItem(activity.currentPage - 1);
        } else {
          activity.finish();
        }
      }
      case 2 -> ((MainActivity) activity).moveTaskToBack(true);
      default -> ((FullImageActivity) activity).finish();
    }
  }
}
