package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.handlers.AlertDialogBuilder;
import app.listeners.TaskRunnable;

import com.chat.chinadating.java.RelativeTime;
import com.google.android.material.appbar.MaterialToolbar;


import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The seven untyped fields hold different things depending on the constructor. One constructor
 * fills them with floating-window state: context, inflated view, text, window params, int[2] size
 * and location, and a Rect. The other two fill them with bound views. Any cast on a field must
 * match the constructor that filled it.
 */
public final class MessagePopup {
    public final Object context;
    public final Object view;
    public Object text;
    public final Object layoutParams;
    public final Object size;
    public final Object location;
    public final Object bounds;

    /**
     * Builds a small window that wraps its content and takes no input. Type 1002 lies in the
     * sub-window range (1000 to 1999), so the window belongs to a parent window. Format -3 is
     * translucent, and -2 for width and height wraps the content. Flags 24 combine not-focusable
     * (8) and not-touchable (16), so touches pass through to the window below.
     */
    public MessagePopup(Context context) {
        this.layoutParams = new WindowManager.LayoutParams();
        this.bounds = new Rect();
        this.location = new int[2];
        this.size = new int[2];
        this.context = context;
        // With a null parent, the layout root's layout_* attributes are not applied. The window
        // params set the size instead.
        this.view = LayoutInflater.from(context).inflate(2131492891, null);
        this.text = (TextView) ((View) view).findViewById(2131296943);
        ((WindowManager.LayoutParams) layoutParams).setTitle(MessagePopup.class.getSimpleName());
        ((WindowManager.LayoutParams) layoutParams).packageName = context.getPackageName();
        ((WindowManager.LayoutParams) layoutParams).type = 1002;
        ((WindowManager.LayoutParams) layoutParams).width = -2;
        ((WindowManager.LayoutParams) layoutParams).height = -2;
        ((WindowManager.LayoutParams) layoutParams).format = -3;
        ((WindowManager.LayoutParams) layoutParams).windowAnimations = 2131951620;
        ((WindowManager.LayoutParams) layoutParams).flags = 24;
    }

    /**
     * Here context, view, layoutParams, bounds, location and size hold views, not window state.
     */
    public MessagePopup(LinearLayout linearLayout, TextView textview1, LinearLayout linearLayout2, TextView textview2, RelativeTime relativetime1, TextView textview3, TextView textview4) {
        this.context = linearLayout;
        this.text = textview1;
        this.view = linearLayout2;
        this.layoutParams = textview2;
        this.bounds = relativetime1;
        this.location = textview3;
        this.size = textview4;
    }

    /**
     * The constraint layout argument is not stored. The fields are filled from the button onward.
     */
    public MessagePopup(ConstraintLayout constraintlayout, Button button, EditText edittext1, EditText edittext2,  ProgressBar progressbar, RadioGroup radiogroup, RecyclerView recyclerview, MaterialToolbar materialtoolbar) {
        this.context = button;
        this.view = edittext1;
        this.text = edittext2;
        this.layoutParams = progressbar;
        this.bounds = radiogroup;
        this.location = recyclerview;
        this.size = materialtoolbar;
    }

    /* LIBRARY CODE (Crashlytics UserMetadata and its key writer, merged here by R8; workers/state/values/administration are
       its internals): out of the build, see README
    public MessagePopup(String name, ActivityAdministrationBinding administrationbinding, TaskWorker worker) {
        this.layoutParams = new ToggleState(this, false);
        this.bounds = new ToggleState(this, true);
        this.location = new AlertDialogBuilder(8, (byte)0);
        this.size = new AtomicMarkableReference(null, false);
        this.text = name;
        this.context = new ValueStore(administrationbinding);
        this.view = worker;
    }

    public void show(String message) {
        ToggleState toggleState = (ToggleState) this.bounds;
        TaskRunnable taskRunnable1;
        synchronized (toggleState) {
            if (!((ValueMap) ((AtomicMarkableReference) toggleState.current).getReference()).setValue(message)) {
                return;
            }
            AtomicMarkableReference current = (AtomicMarkableReference) toggleState.current;
            current.set((ValueMap) current.getReference(), true);
        }
        taskRunnable1 = new TaskRunnable(toggleState, 25);
        AtomicReference atomicReference = (AtomicReference) toggleState.pendingTask;
        // submit the task only when no other task is already pending
        while (true) {
            if (atomicReference.compareAndSet(null, taskRunnable1)) {
                ((TaskWorker) ((MessagePopup) toggleState.owner).view).queue.submit(taskRunnable1);
                return;
            }
            if (atomicReference.get() != null) {
                return;
            }
        }
    }
    */
}
