/*
 * Holds one notification action: a title, the PendingIntent it fires, an empty extras Bundle and a
 * fixed icon, with generated replies allowed and the action enabled.
 */
package app.notify;

import F.w_2;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction
{
    public final PendingIntent actionIntent;
    public final boolean allowGeneratedReplies;
    public final Bundle extras;
    public IconCompat icon;
    public int iconResId;
    public boolean enabled;
    public final CharSequence title;

    public NotificationAction(String title, PendingIntent actionIntent)
    {
        IconCompat icon = IconCompat.b(2131230880);
        Bundle extras = new Bundle();
        enabled = true;
        this.icon = icon;
        // iconResId is copied from the icon only when its type code is 2; otherwise it keeps its
        // default of 0.
        if (icon.e() == 2) {
            iconResId = icon.d();
        }
        this.title = w_2.b(title);
        this.actionIntent = actionIntent;
        this.extras = extras;
        allowGeneratedReplies = true;
        enabled = true;
    }

}
