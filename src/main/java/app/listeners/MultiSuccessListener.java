package app.listeners;

import app.posts.PostRepository;
import app.posts.PostsFragment;
import app.profile.tasks.MessageCallback;
import app.profile.tasks.ProfileRepository;

import com.chat.chinadating.Posts.PostsClass;
import com.google.android.gms.tasks.OnSuccessListener;

import executors.ExecutorPool;

import java.util.ArrayList;
import java.util.Map;

// Success listeners merged by R8 (owner, id, callback, tag, flag): 1 = a field of an admin post row was saved; 7 = a profile field was deleted; 8 = a profile read settles its pending task; 6 = a post was deleted (owner PostRepository,
// callback the androidx.lifecycle.I_2 holding the posts tab); 9 = a profile was loaded (owner ProfileRepository,
// callback the MessageCallback told when it cannot be opened)
public final class MultiSuccessListener implements OnSuccessListener {
    public final Object owner;
    public final String id;
    public final Object callback;
    public final int tag;
    public final boolean flag;

    public MultiSuccessListener(Object owner, String id, Object callback, int tag, boolean flag) {
        this.owner = owner;
        this.id = id;
        this.callback = callback;
        this.tag = tag;
        this.flag = flag;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (tag) {
            case 1: {
                // admin post row: a field of the post was saved (DialogClickHandler2 1)
                PostViewHolder holder = (PostViewHolder) owner;
                if (!holder.busy) android.widget.Toast.makeText(holder.context, "Post updated", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                ((PostRepository) owner).cache.remove(id);
                PostsFragment fragment = (PostsFragment) ((androidx.lifecycle.I_2) callback).b;
                if (!fragment.isReady() || fragment.adapter == null) return;
                fragment.loadedIds.remove(id);
                ArrayList<PostsClass> posts = new ArrayList<>(fragment.adapter.asyncListDiffer.getCurrentList());
                posts.removeIf(post -> id.equals(post.getPostUid()));
                fragment.adapter.asyncListDiffer.submitList(posts);
                return;
            }
            case 7: {
                // ProfileEditActivity.removeField: the field is deleted from users/{uid}; forget it in the profile cache
                com.chat.chinadating.Profile.ProfileEditActivity a = (com.chat.chinadating.Profile.ProfileEditActivity) owner;
                ProfileRepository.getInstance(a).updateProfile(a.userId, null, java.util.Collections.singleton(id));
                java.util.HashMap map = (java.util.HashMap) callback;
                map.clear();
                a.mapPoolA.release(map);
                return;
            }
            case 8: {
                // chat DispatchTask 26: the profile read from the server settles the pending request
                ProfileRepository repository = (ProfileRepository) owner;
                com.google.firebase.firestore.DocumentSnapshot snapshot = (com.google.firebase.firestore.DocumentSnapshot) result;
                ((java.util.concurrent.ConcurrentHashMap) repository.pendingRequests).remove(id);
                Map data = snapshot != null && snapshot.exists() ? snapshot.getData() : null;
                if (data != null) repository.saveProfile(id, data);
                else ((java.util.Set) repository.missingIds).add(id);
                ((com.google.android.gms.tasks.TaskCompletionSource) callback).trySetResult(data);
                return;
            }
            case 9: {
                ProfileRepository repository = (ProfileRepository) owner;
                Map profile = (Map) result;
                if (profile == null) {
                    if (callback != null) ((MessageCallback) callback).onError("User profile not found");
                    return;
                }
                ((ExecutorPool) repository.executor).execute(new app.chat.handlers.DispatchTask(repository, profile, id, 25), 8);
                return;
            }
            default:
        }
    }
}
