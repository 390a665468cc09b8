package app.listeners;

/* Library code (material SideSheetBehavior, firestore FirebaseAuthCredentialsProvider): imports, out of the build, see README.
import android.view.View;
import android.view.ViewParent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider;

import java.lang.ref.Reference;
import java.util.WeakHashMap;
*/

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
/* Library code (material SideSheetBehavior): imports, out of the build, see README.
import commands.ViewCommand;
import compat.ViewHelper;
import deferred.DeferredAction;
*/
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;
/* Library code (material SideSheetBehavior): import, out of the build, see README.
import textutil.StringHelper;
*/

public final class DispatchTask implements Supplier {
    /**
     * kind selects the repository type and its callable. value is handed unchanged to that
     * callable's constructor.
     */
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The constructor takes (value, kind, target), not the field order. Both ints compile in
     * either position, so swapped arguments pick the wrong branch silently.
     */
    public DispatchTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /* Library code (material, SideSheetBehavior state settling): out of the build, see README.
    @Override
    public boolean settleToState(View sheetView) {
        SideSheetBehavior sheetBehavior = (SideSheetBehavior) this.target;
        int state = this.value;
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException(StringHelper.appendAll(new StringBuilder("STATE_"), state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference viewReference = sheetBehavior.p;
        if (viewReference != null && viewReference.get() != null) {
            View currentView = (View) sheetBehavior.p.get();
            DeferredAction action = new DeferredAction(state, 1, sheetBehavior);
            ViewParent parent = currentView.getParent();
            // While a layout pass is pending on an attached view, run the change after it.
            if (parent != null && parent.isLayoutRequested()) {
                WeakHashMap viewMap = ViewHelper.viewMap;
                if (currentView.isAttachedToWindow()) {
                    currentView.post(action);
                    return true;
                }
            }
            action.run();
        } else {
            sheetBehavior.s(state);
        }
        return true;
    }

    */
    @Override
    public Object get() {
        // Each call builds a fresh callable and source. Nothing runs until subscription, and the
        // callable then runs on the io scheduler. In RxJava3, a callable that returns null ends
        // the stream with NullPointerException.
        switch (this.kind) {
            // Kinds 5 and 9 have no case. Like any other unlisted kind, they fall to default and
            // cast target to UserPostsRepository.
            case 0:
                {
                    com.chat.chinadating.Reports.ReportPagingCache reportPagingCache = (com.chat.chinadating.Reports.ReportPagingCache) this.target;
                    com.chat.chinadating.Reports.CacheLookupCallable call = new com.chat.chinadating.Reports.CacheLookupCallable(reportPagingCache, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 1:
                {
                    com.chat.chinadating.Reports.ReportedPostsLoader postReportCache = (com.chat.chinadating.Reports.ReportedPostsLoader) this.target;
                    com.chat.chinadating.Reports.ReportPageCallable call = new com.chat.chinadating.Reports.ReportPageCallable(postReportCache, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 2:
                {
                    com.chat.chinadating.Reports.ReportCache reportCache = (com.chat.chinadating.Reports.ReportCache) this.target;
                    com.chat.chinadating.Reports.ReportCountCallable call = new com.chat.chinadating.Reports.ReportCountCallable(reportCache, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 3:
                {
                    com.chat.chinadating.Reports.SupportCache supportCache = (com.chat.chinadating.Reports.SupportCache) this.target;
                    com.chat.chinadating.Reports.PageLoadCall call = new com.chat.chinadating.Reports.PageLoadCall(supportCache, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 4:
                {
                    com.chat.chinadating.Visitors.VisitorsRepository visitorsRepository = (com.chat.chinadating.Visitors.VisitorsRepository) this.target;
                    com.chat.chinadating.Visitors.PageFetcher call = new com.chat.chinadating.Visitors.PageFetcher(visitorsRepository, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 6:
                {
                    com.chat.chinadating.Blocks.BlocksRepository blocksRepository = (com.chat.chinadating.Blocks.BlocksRepository) this.target;
                    // Kinds 6 and 7 pass 1 as the third constructor argument, and every other kind
                    // passes 0. Keep that when adding cases.
                    com.chat.chinadating.Blocks.BlockPageCall call = new com.chat.chinadating.Blocks.BlockPageCall(blocksRepository, this.value, 1);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 7:
                {
                    com.chat.chinadating.Donators.DonatorsRepository donatorsRepository = (com.chat.chinadating.Donators.DonatorsRepository) this.target;
                    com.chat.chinadating.Donators.PageCallable call = new com.chat.chinadating.Donators.PageCallable(donatorsRepository, this.value, 1);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 8:
                {
                    com.chat.chinadating.Favorite.FavoritesStore favoritesStore = (com.chat.chinadating.Favorite.FavoritesStore) this.target;
                    com.chat.chinadating.Favorite.PageLoadCallable call = new com.chat.chinadating.Favorite.PageLoadCallable(favoritesStore, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 10:
                {
                    com.chat.chinadating.Likes.LikesPageRepository likesPageRepository = (com.chat.chinadating.Likes.LikesPageRepository) this.target;
                    com.chat.chinadating.Likes.PageLoadCall call = new com.chat.chinadating.Likes.PageLoadCall(likesPageRepository, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 11:
                {
                    com.chat.chinadating.Loves.LovesRepository lovesRepository = (com.chat.chinadating.Loves.LovesRepository) this.target;
                    com.chat.chinadating.Loves.LovesItemCallable call = new com.chat.chinadating.Loves.LovesItemCallable(lovesRepository, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 12:
                {
                    com.chat.chinadating.Matches.MatchesPager matchesPager = (com.chat.chinadating.Matches.MatchesPager) this.target;
                    com.chat.chinadating.Matches.MatchPageLoader call = new com.chat.chinadating.Matches.MatchPageLoader(matchesPager, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 13:
                {
                    com.chat.chinadating.Nopes.NopesRepository nopesRepository = (com.chat.chinadating.Nopes.NopesRepository) this.target;
                    com.chat.chinadating.Nopes.NopesCallable call = new com.chat.chinadating.Nopes.NopesCallable(nopesRepository, this.value, 0);
                    return Single.fromCallable(call).subscribeOn(Schedulers.io());
                }
            case 14:
                {
                    com.chat.chinadating.Posts.CommentsRepository commentsRepository = (com.chat.chinadating.Posts.CommentsRepository) this.target;
                    com.chat.chinadating.Posts.CachedPageCallable call = new com.chat.chinadating.Posts.CachedPageCallable(commentsRepository, this.value, 0);
                    // Kind 14 and default return an Observable, while the others return a Single.
                    // Since get() returns Object, the caller has to know which type its kind
                    // produces.
                    return Observable.fromCallable(call).subscribeOn(Schedulers.io());
                }
            default:
                {
                    com.chat.chinadating.Posts.UserPostsRepository userPostsRepository = (com.chat.chinadating.Posts.UserPostsRepository) this.target;
                    com.chat.chinadating.Posts.PageLoadCallable call = new com.chat.chinadating.Posts.PageLoadCallable(userPostsRepository, this.value, 0);
                    return Observable.fromCallable(call).subscribeOn(Schedulers.io());
                }
        }
    }

    /* Library code (firestore, FirebaseAuthCredentialsProvider token continuation): out of the build, see README.
    @Override
    public Object then(Task task) {
        return FirebaseAuthCredentialsProvider.a((FirebaseAuthCredentialsProvider) this.target, this.value, task);
    }
    */
}
