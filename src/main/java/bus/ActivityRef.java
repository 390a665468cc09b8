package bus;

import io.reactivex.rxjava3.subjects.PublishSubject;

// The app's event bus: screens send events on subject, the feed rows listen
public final class ActivityRef {
    private static final ActivityRef INSTANCE = new ActivityRef();
    public final PublishSubject<Object> subject = PublishSubject.create();

    public static ActivityRef getInstance() {
        return INSTANCE;
    }
}
