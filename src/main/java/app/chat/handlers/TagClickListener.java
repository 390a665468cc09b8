/*
 * Click listener whose behaviour depends on kind. Kind 1 reads a UsersClass from the view's tag
 * and asks ProfileRepository for that user's profile. Kinds above 2 treat the tag as an image
 * address and open FullImageActivity with it under "image_url". Kinds 0 and 2 read a static field
 * and do nothing else.
 */
package app.chat.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import app.profile.tasks.ProfileRepository;
import com.chat.chinadating.Message.FullImageActivity;
import com.chat.chinadating.Settings.SystemMetricsActivity;
import com.chat.chinadating.Users.UsersClass;
import ui.listeners.Animations;

public final class TagClickListener implements View.OnClickListener {

    public final int kind;

    public TagClickListener(int kind) { this.kind = kind; }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                String[] labels = SystemMetricsActivity.LABELS;
                break;

            case 1:
                Object tag = view.getTag();

                // The instanceof test turns a missing tag, or one of another type, into a silent
                // no-op.
                if (tag instanceof UsersClass) {
                    UsersClass user = (UsersClass) tag;
                    ProfileRepository repo = ProfileRepository.getInstance(view.getContext());
                    repo.requestProfile(user.getUser_uid(), null);
                }
                break;

            case 2:
                OvershootInterpolator interpolator = Animations.cardInterpolator;
                break;

            default:
                Object imageUrl = view.getTag();

                // A tag that is not a String, including null, opens nothing.
                if (imageUrl instanceof String) {
                    String url = (String) imageUrl;
                    Context context = view.getContext();
                    Intent intent = new Intent(context, FullImageActivity.class);
                    intent.putExtra("image_url", url);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
