package app.matches.tasks;

import android.content.Context;
import android.widget.Toast;

import com.chat.chinadating.R;

// Runs on the main thread once a match is written: tells the user
public final class ChatsLoadTask implements Runnable {
    public final Context context;
    public final int tag;

    public ChatsLoadTask(Context context, int tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public final void run() {
        Toast.makeText(context, R.string.swipe_new_match, Toast.LENGTH_SHORT).show();
    }
}
