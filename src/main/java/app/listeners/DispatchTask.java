package app.listeners;

import android.view.View;
import android.view.ViewParent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import async.CallableOperation;
import commands.ViewCommand;
import compat.ViewHelper;
import deferred.DeferredAction;
import functions.Supplier;
import schedulers.BackgroundScheduler;
import textutil.StringHelper;

public final class DispatchTask implements Supplier, Continuation, ViewCommand {
    public final int kind;
    public final Object target;
    public final int value;

    public DispatchTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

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

    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                {
                    com.chat.chinadating.Reports.ReportPagingCache reportPagingCache = (com.chat.chinadating.Reports.ReportPagingCache) this.target;
                    com.chat.chinadating.Reports.ReportPagingCall call = new com.chat.chinadating.Reports.ReportPagingCall(reportPagingCache, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 1:
                {
                    com.chat.chinadating.Reports.PostReportCache postReportCache = (com.chat.chinadating.Reports.PostReportCache) this.target;
                    com.chat.chinadating.Reports.PostReportCall call = new com.chat.chinadating.Reports.PostReportCall(postReportCache, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 2:
                {
                    com.chat.chinadating.Reports.ReportCache reportCache = (com.chat.chinadating.Reports.ReportCache) this.target;
                    com.chat.chinadating.Reports.ReportCall call = new com.chat.chinadating.Reports.ReportCall(reportCache, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 3:
                {
                    com.chat.chinadating.Reports.SupportCache supportCache = (com.chat.chinadating.Reports.SupportCache) this.target;
                    com.chat.chinadating.Reports.SupportCall call = new com.chat.chinadating.Reports.SupportCall(supportCache, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 4:
                {
                    com.chat.chinadating.Visitors.VisitorsRepository visitorsRepository = (com.chat.chinadating.Visitors.VisitorsRepository) this.target;
                    com.chat.chinadating.Visitors.VisitorsCall call = new com.chat.chinadating.Visitors.VisitorsCall(visitorsRepository, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 6:
                {
                    com.chat.chinadating.Blocks.BlocksRepository blocksRepository = (com.chat.chinadating.Blocks.BlocksRepository) this.target;
                    com.chat.chinadating.Blocks.BlockPageCall call = new com.chat.chinadating.Blocks.BlockPageCall(blocksRepository, this.value, 1);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 7:
                {
                    com.chat.chinadating.Donators.DonatorsRepository donatorsRepository = (com.chat.chinadating.Donators.DonatorsRepository) this.target;
                    com.chat.chinadating.Donators.PageCallable call = new com.chat.chinadating.Donators.PageCallable(donatorsRepository, this.value, 1);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 8:
                {
                    com.chat.chinadating.Favorite.FavoritesStore favoritesStore = (com.chat.chinadating.Favorite.FavoritesStore) this.target;
                    com.chat.chinadating.Favorite.PageLoadCallable call = new com.chat.chinadating.Favorite.PageLoadCallable(favoritesStore, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 10:
                {
                    com.chat.chinadating.Likes.LikesPageRepository likesPageRepository = (com.chat.chinadating.Likes.LikesPageRepository) this.target;
                    com.chat.chinadating.Likes.PageLoadCall call = new com.chat.chinadating.Likes.PageLoadCall(likesPageRepository, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 11:
                {
                    com.chat.chinadating.Loves.LovesRepository lovesRepository = (com.chat.chinadating.Loves.LovesRepository) this.target;
                    com.chat.chinadating.Loves.LovesCall call = new com.chat.chinadating.Loves.LovesCall(lovesRepository, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 12:
                {
                    com.chat.chinadating.Matches.MatchesPager matchesPager = (com.chat.chinadating.Matches.MatchesPager) this.target;
                    com.chat.chinadating.Matches.MatchesCall call = new com.chat.chinadating.Matches.MatchesCall(matchesPager, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 13:
                {
                    com.chat.chinadating.Nopes.NopesRepository nopesRepository = (com.chat.chinadating.Nopes.NopesRepository) this.target;
                    com.chat.chinadating.Nopes.NopesCall call = new com.chat.chinadating.Nopes.NopesCall(nopesRepository, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            case 14:
                {
                    com.chat.chinadating.Posts.CommentsRepository commentsRepository = (com.chat.chinadating.Posts.CommentsRepository) this.target;
                    com.chat.chinadating.Posts.CommentsCall call = new com.chat.chinadating.Posts.CommentsCall(commentsRepository, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
            default:
                {
                    com.chat.chinadating.Posts.UserPostsRepository userPostsRepository = (com.chat.chinadating.Posts.UserPostsRepository) this.target;
                    com.chat.chinadating.Posts.UserPostsCall call = new com.chat.chinadating.Posts.UserPostsCall(userPostsRepository, this.value, 0);
                    return new CallableOperation(call, 1).runOn(BackgroundScheduler.instance);
                }
        }
    }

    @Override
    public Object then(Task task) {
        return FirebaseAuthCredentialsProvider.a((FirebaseAuthCredentialsProvider) this.target, this.value, task);
    }
}
