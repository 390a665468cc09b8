package bindings;

import android.view.View;

/** View binding merged by R8; kind 8 = SubmitActivity (layout 2131493045): post input, image, progress overlay, counter, toolbar. */
public final class ActivityBinding {
    public final View root;
    public final Object input;
    public final Object image;
    public final Object progressLayout;
    public final Object counterText;
    public final Object toolbar;
    public final int kind;
    // Kind 7 = PasswordActivity (activity_password): save button and the three password inputs, read under these names
    public Object saveButton;
    public Object currentPasswordInput;
    public Object newPasswordInput;
    public Object repeatPasswordInput;

    public ActivityBinding(View root, Object input, Object image, Object progressLayout, Object counterText,
            Object toolbar, int kind) {
        this.root = root;
        this.input = input;
        this.image = image;
        this.progressLayout = progressLayout;
        this.counterText = counterText;
        this.toolbar = toolbar;
        this.kind = kind;
        if (kind == 7) {
            this.saveButton = input;
            this.currentPasswordInput = image;
            this.newPasswordInput = progressLayout;
            this.repeatPasswordInput = counterText;
        }
    }
}
