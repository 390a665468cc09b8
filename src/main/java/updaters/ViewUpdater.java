package updaters;

import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.R;
import com.chat.chinadating.Visitors.VisitorsActivity;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Error consumer of a row delete, merged by R8 (also callbacks.ErrorCallback): 0 NopesActivity's nope delete
 * (DelegatingCallback 18), 4 VisitorsActivity's visit delete (TypedHolder.loadVisitors): tells the user.
 */
public final class ViewUpdater implements Consumer {
    public final Object target;
    public final int kind;

    public ViewUpdater(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Object error) {
        switch (kind) {
            case 0:
                ((NopesActivity) target).showToast(R.string.msg_error_remove_nope);
                return;
            default:
                ((VisitorsActivity) target).showToast(R.string.msg_error_remove_visitor);
        }
    }
}
