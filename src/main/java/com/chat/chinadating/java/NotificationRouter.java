/*
 * Reads the type extra that showNotification placed on the tap intent and starts the matching
 * activity. It passes on every incoming extra, then finishes itself.
 */
package com.chat.chinadating.java;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.Visitors.VisitorsActivity;

/** Activity that routes notification taps to the screen matching the notification type. */
public final class NotificationRouter extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in         = getIntent();
        Bundle extras     = in != null ? in.getExtras() : null;
        // With no extras there is no type. A missing or unhandled type falls through to
        // MainActivity.
        String type       = extras != null ? in.getStringExtra("type") : null;
        Intent dest       = null;

        if (type != null) {
            switch (type) {
                case "chat":
                    // Tapping a chat notification opens the specific conversation thread
                    dest = new Intent(this, MessageActivity.class)
                            .putExtra("user_sender", in.getStringExtra("user_sender"));
                    break;
                case "match":
                    dest = new Intent(this, MatchesActivity.class);
                    break;
                case "like":
                    dest = new Intent(this, LikesActivity.class);
                    break;
                case "visit":
                    dest = new Intent(this, VisitorsActivity.class);
                    break;
            }
        }

        // Fall back to MainActivity if no known type was found
        if (dest == null) dest = new Intent(this, MainActivity.class);

        // NEW_TASK | CLEAR_TOP | SINGLE_TOP
        dest.addFlags(872415232);
        // Forwards the whole bundle, so the target receives the data entries that were copied into
        // the notification intent.
        if (extras != null) dest.putExtras(extras);
        startActivity(dest);
        // Finishing right after starting the target keeps this activity off the back stack.
        finish();
    }

}
