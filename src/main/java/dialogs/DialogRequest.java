package dialogs;

import android.content.Context;
import android.widget.Toast;

import app.profile.tasks.ProfileRepository;

import com.chat.chinadating.Profile.ProfileEditActivity;

// Main-thread UI steps merged by R8 (value, tag, target): 2 empties photo slot value of the profile editor,
// 3 shows the string resource value (the profile repository has no screen of its own)
public final class DialogRequest implements Runnable {
    public final int value;
    public final int tag;
    public final Object target;

    public DialogRequest(int value, int tag, Object target) {
        this.value = value;
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 2:
                ((ProfileEditActivity) target).loadPhoto(value, null);
                return;
            case 3:
                Toast.makeText((Context) ((ProfileRepository) target).appContext, value, Toast.LENGTH_SHORT).show();
                return;
            default:
        }
    }
}
