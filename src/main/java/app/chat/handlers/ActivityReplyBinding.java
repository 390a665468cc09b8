/*
 * Holds a reply screen's views, set once in the constructor and never changed: the root, three
 * untyped view references and a kind tag passed in by the caller.
 */
package app.chat.handlers;

import android.view.View;

/** View binding of ReplyActivity, layout 2131493046 (kind 4 of the merged CallbackOwner binding). */
public final class ActivityReplyBinding {
    public final View root;
    /**
     * These three are typed as Object, so callers must cast them to their view classes before use.
     */
    public final Object input;
    public final Object progressLayout;
    public final Object toolbar;
    public final int kind;

    public ActivityReplyBinding(View root, Object input, Object progressLayout, Object toolbar, int kind) {
        this.root = root;
        this.input = input;
        this.progressLayout = progressLayout;
        this.toolbar = toolbar;
        this.kind = kind;
    }
}
