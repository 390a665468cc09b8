package app.handlers;

import app.backpress.BackCallback;
import app.compat.ActionHolder;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Message.FullImageActivity;
import com.chat.chinadating.Register.RegistrationIntroActivity;
import com.chat.chinadating.Start.StartActivity;

public final class BackPressCallback extends BackCallback {
  public final ActionHolder activity;
  public final int action;

  public BackPressCallback(ActionHolder holder, int action) {
    super(true);

    this.action = action;
    this.activity = holder;
  }

@Override
  public void handleBack() {
    switch (action) {
      case 0 -> ((StartActivity) activity).moveTaskToBack(true);
      case 1 -> {
        RegistrationIntroActivity activity = (RegistrationIntroActivity) this.activity;
        if (activity.currentPage > 0) {
          activity.viewPager.w(activity.currentPage - 1);
        } else {
          activity.finish();
        }
      }
      case 2 -> ((MainActivity) activity).moveTaskToBack(true);
      default -> ((FullImageActivity) activity).finish();
    }
  }
}
