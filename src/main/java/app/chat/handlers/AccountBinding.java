package app.chat.handlers;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.concurrent.ConcurrentLinkedQueue;

import com.chat.chinadating.Register.RegistrationIntroActivity;
import com.chat.chinadating.Reports.AdminMessageActivity;
import com.google.firebase.storage.StorageReference;
import com.chat.chinadating.java.appintro.AppIntroViewPager;

import app.listeners.AdminMessageFailureListener;
import app.listeners.SuccessDispatcher;
import app.ui2.BaseFormFragment;

/**
 * R8-merged screen callback (Object activity, int kind): 1 AdminMessageActivity (the activity-result callback of its
 * picture chooser: the picked picture is uploaded to chat_images/{uid}/, then sent, SuccessDispatcher 1), 2 ReportedUsersActivity (ReportAdapter / UserViewHolder back-reference,
 * with deleteReport), 10 RegistrationIntroActivity (the slides pager's next-page gate),
 * 3 AccountSettings.builderPool (a small pool of StringBuilders: queue, recycle).
 */
public final class AccountBinding implements ActivityResultCallback, AppIntroViewPager.OnNextPageRequestedListener {
    public final Object activity;
    public final int kind;
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    public AccountBinding(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        AdminMessageActivity screen = (AdminMessageActivity) activity;
        ActivityResult picked = (ActivityResult) result;
        Uri uri = picked.getData() == null ? null : picked.getData().getData();
        if (picked.getResultCode() != Activity.RESULT_OK || uri == null || screen.isUnusable() || screen.busy.getAndSet(true)) return;
        ((ImageButton) screen.binding.sendButton).setEnabled(false);
        StorageReference reference = screen.storage.getReference().child("chat_images").child(screen.targetUserId)
                .child(System.currentTimeMillis() + ".jpg");
        reference.putFile(uri)
                .addOnSuccessListener(new SuccessDispatcher(1, screen, reference))
                .addOnFailureListener(new AdminMessageFailureListener(screen, 3));
    }

    // Kind 10: the registration slides move on only when the current slide's input is valid
    @Override
    public final boolean onCanRequestNextPage() {
        switch (kind) {
            case 10: {
                RegistrationIntroActivity screen = (RegistrationIntroActivity) activity;
                BaseFormFragment slide = (BaseFormFragment) screen.slides.get(screen.viewPager.getCurrentItem());
                if (slide.isInputValid()) return true;
                slide.showValidationError();
                return false;
            }
            default:
                return true;
        }
    }

    // Kind 2: the reported users' row menu "Mark as checked": the report is deleted in Firestore and from the cache,
    // then the row leaves the list (as ReportedPostsActivity's TypedHolder.loadReports)
    public final void deleteReport(String reportId) {
        com.chat.chinadating.Reports.ReportedUsersActivity screen = (com.chat.chinadating.Reports.ReportedUsersActivity) activity;
        if (android.text.TextUtils.isEmpty(reportId) || !screen.isAlive()) return;
        io.reactivex.rxjava3.core.Completable deletion = io.reactivex.rxjava3.core.Completable
                .create(new com.chat.chinadating.Reports.ReportDeleter(screen.loader, reportId))
                .doOnComplete(new com.chat.chinadating.Reports.ReportDeleter(screen.loader, reportId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        screen.disposables.add(deletion.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new app.listeners.DispatchCallback(3, screen, reportId),
                        error -> screen.showThrottledToast("Error deleting report")));
    }

    // Kind 3: gives a used StringBuilder back to the pool (at most four are kept)
    public final void recycle(StringBuilder builder) {
        builder.setLength(0);
        if (queue.size() < 4) queue.offer(builder);
    }
}
