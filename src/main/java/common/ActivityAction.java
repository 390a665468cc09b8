package common;

import com.chat.chinadating.Blocks.BlocksActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

// Consumer of the blocks screen (R8 merged lambda; only case 0 is used): the server list of blocked users
// is put at the top of the list.
public final class ActivityAction implements Consumer {
    public final BlocksActivity activity;
    public final int kind;

    public ActivityAction(BlocksActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        this.activity.addItems((List) obj, true, true);
    }
}
