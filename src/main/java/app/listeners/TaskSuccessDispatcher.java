package app.listeners;

import com.chat.chinadating.Main.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TaskSuccessDispatcher implements OnSuccessListener {
    public final int kind;
    public final m5.a_2 target;

    public TaskSuccessDispatcher(t5.c_2 emitter, int i) {
        this.kind = i;
        this.target = emitter;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        m5.a_2 emitter = this.target;
        int i = this.kind;
        switch (i) {
            case 0:
                ((t5.c_2) emitter).a();
                return;
            case 1:
                ((t5.c_2) emitter).a();
                return;
            case 2:
                ((t5.c_2) emitter).a();
                return;
            case 3:
                ((t5.c_2) emitter).a();
                return;
            case 4:
                ((t5.c_2) emitter).a();
                return;
            case 5:
                ((t5.c_2) emitter).a();
                return;
            case 6:
                ((t5.c_2) emitter).a();
                return;
            case 7:
                ((t5.c_2) emitter).a();
                return;
            case 8:
                ((t5.c_2) emitter).a();
                return;
            case 9:
                ((t5.c_2) emitter).a();
                return;
            case 10:
                String[] strings = MainActivity.EMPTY_STRINGS;
                ((t5.c_2) emitter).a();
                return;
            case 11:
                ((t5.c_2) emitter).a();
                return;
            case 12:
                ((t5.c_2) emitter).a();
                return;
            case 13:
                ((t5.c_2) emitter).a();
                return;
            default:
                ((t5.c_2) emitter).a();
                return;
        }
    }
}
