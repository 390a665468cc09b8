package views;

import android.content.SharedPreferences;

// R8 static holder: the chat screen's profile name/thumbnail cache (keys pn_<uid>, pt_<uid>) written when a chat
// partner's profile loads (app.chat.handlers.DispatchTask 22); nothing in the app sets it, so nothing is written
public final class ViewFinder {
    public static SharedPreferences preferences;

    private ViewFinder() {
    }
}
