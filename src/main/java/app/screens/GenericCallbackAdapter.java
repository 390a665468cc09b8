/*
 * One class stands in for several Rx and Tasks callbacks, chosen by kind. As a Function, error
 * kinds turn a failure into an empty fallback, an empty list or a repository's EMPTY_PAGE, so the
 * stream carries on instead of erroring; kind 11 instead maps a post to its content. As a Consumer
 * it discards whatever it receives. As a supplier it makes a fresh collection. As a Continuation
 * it turns a finished upload into a download-URL task.
 */
package app.screens;

import app.posts.PostEntry;
import app.posts.PostViewHolder;

import com.chat.chinadating.Nopes.NopesRepository;
import com.chat.chinadating.Posts.CommentsRepository;
import com.chat.chinadating.Posts.UserPostsRepository;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import supplier.SupplierFactory;

public final class GenericCallbackAdapter implements Function, Consumer, Continuation, Predicate, SupplierFactory {
    public final int kind;

    public GenericCallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        // Errors are ignored for every kind.
        Throwable e = (Throwable) value;
    }

    /**
     * Kinds not listed, such as 1 or 13, fall to the default branch and yield
     * UserPostsRepository.EMPTY_PAGE. Collections.emptyList is immutable, so downstream code can't
     * add to it.
     */
    @Override
    public Object apply(Object value) {
        switch (this.kind) {
            case 0: {
                Throwable e = (Throwable) value;
                return Collections.emptyList();
            }
            case 4: {
                Throwable e = (Throwable) value;
                return NopesRepository.EMPTY_PAGE;
            }
            case 5: {
                Throwable e = (Throwable) value;
                return Collections.emptyList();
            }
            case 8: {
                Throwable e = (Throwable) value;
                return CommentsRepository.EMPTY_PAGE;
            }
            case 9: {
                Throwable e = (Throwable) value;
                return Collections.emptyList();
            }
            case 11:
                // Kind 11 expects a PostEntry and would throw ClassCastException on anything else.
                return ((PostEntry) value).content;
            case 14:
                throw null;
            case 18: {
                Throwable e = (Throwable) value;
                return Collections.emptyList();
            }
            default: {
                Throwable e = (Throwable) value;
                return UserPostsRepository.EMPTY_PAGE;
            }
        }
    }

    @Override
    public boolean test(Object value) {
        throw null;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 15:
                // Kind 15 gives an ArrayList with capacity 8, and every other kind a HashSet with
                // capacity 16; both start empty.
                return new ArrayList(8);
            default:
                return new HashSet(16);
        }
    }

    @Override
    public Object then(Task task) throws Exception {
        switch (this.kind) {
            /* LIBRARY CODE (a library Task continuation merged here by R8: failures.NoValueException, taskresults.StringResult;
               nothing of the app creates kind 6): out of the build, see README
            case 6: {
                String url;
                if (!task.isSuccessful()) {
                    Exception exc = task.getException();
                    if (exc instanceof NoValueException) {
                        url = null;
                    } else {
                        throw exc;
                    }
                } else {
                    url = ((StringResult) task.getResult()).value;
                }
                return url;
            }
            */
            case 17:
                if (task.isSuccessful()) {
                    return ((UploadTask.TaskSnapshot) task.getResult()).getStorage().getDownloadUrl();
                }
                throw (task.getException() != null ? task.getException() : new IllegalStateException("Upload failed"));
            default: {
                if (task.isSuccessful()) {
                    return ((UploadTask.TaskSnapshot) task.getResult()).getStorage().getDownloadUrl();
                }
                Exception exc = task.getException();
                throw (exc == null ? new RuntimeException("Upload failed") : exc);
            }
        }
    }

    /**
     * The holder is ignored; kind is fixed at 13, which takes the default branch of every switch.
     */
    public GenericCallbackAdapter(PostViewHolder holder) {
        this.kind = 13;
    }
}
