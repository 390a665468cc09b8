package ui.listeners;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.listeners.UiTaskRunner;

/**
 * Click listener whose kind selects the action. Only kind 0 has an effect. Any other kind returns
 * without doing anything.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    /**
     * Arguments are target and then kind. For kind 0, target is not read here. The follow-up
     * action gets this listener and the clicked view.
     */
    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object target = this.target;

        switch (kind) {
            // Shrinks the view to 95% over 100 ms and runs the follow-up only once the animation
            // ends. The view is not scaled back to full size here.
            case 0:
                // Press animation, then the follow-up action
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                        .withEndAction(new UiTaskRunner(25, this, v))
                        .start();
                break;
            /* LIBRARY CODE (material MaterialCalendar toggle, appcompat AlertController buttons, ActionMode close, Toolbar
               collapse: merged here by R8; nothing of the app creates these kinds): out of the build, see README
            case 1:
                // Date picker mode toggle
                j_2 dateSelector = (j_2) target;
                int inputMode = dateSelector.e;
                if (inputMode == 2) {
                    dateSelector.q(1);
                } else if (inputMode == 1) {
                    dateSelector.q(2);
                }
                break;
            case 2:
                // Dialog Buttons
                DialogButtons dialogButtons = (DialogButtons) target;
                Message message = null;
                if (v == dialogButtons.firstButton && dialogButtons.firstMessage != null) {
                    message = Message.obtain(dialogButtons.firstMessage);
                } else if (v == dialogButtons.secondButton && dialogButtons.secondMessage != null) {
                    message = Message.obtain(dialogButtons.secondMessage);
                } else if (v == dialogButtons.thirdButton && dialogButtons.thirdMessage != null) {
                    message = Message.obtain(dialogButtons.thirdMessage);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                dialogButtons.handler.obtainMessage(1, dialogButtons.dialog).sendToTarget();
                break;
            case 3:
                ((ActionController) target).finish();
                break;
            default:
                // Toolbar collapse Action View
                Toolbar toolbar = (Toolbar) target;
                ExpandedMenuPresenter expandedMenuPresenter = toolbar.Q_3;
                MenuItemData item = null;
                if (expandedMenuPresenter == null) {
                    item = null;
                } else {
                    item = expandedMenuPresenter.expandedItem;
                }
                if (item != null) {
                    item.collapseActionView();
                }
                break;
            */
        }
    }
}
