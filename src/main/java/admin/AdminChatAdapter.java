/*
 * Shows an admin a user's chats in a RecyclerView of chat rows, and opens the chosen conversation
 * in AdminMessageActivity on a tap. load asks the screen's pager for chats on the main thread's
 * behalf and replaces items with the returned page. It reports start, success and failure to
 * listener through handleLoadResult. The paging flags (requested, showLoading, loading, pending,
 * finished) are shared with the screen's callbacks and are reset as each load ends. A load that is
 * asked for while one runs is queued through pending.
 */
package admin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRowBinding;
import app.chat.ChatViewHolder;
import app.listeners.AdminChatViewCallback;

import com.chat.chinadating.Chats.ChatsClass;
import com.chat.chinadating.Reports.AdminChatViewActivity;
import com.chat.chinadating.Reports.AdminMessageActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The chats of the user an admin looks at (AdminChatViewActivity); a row opens that conversation in AdminMessageActivity. */
public final class AdminChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {
    public final AdminChatViewActivity activity;
    /**
     * Holds the adapter's own copy of the rows. submitList copies into it, so later changes to the
     * caller's list do not show until the next submit.
     */
    public final ArrayList items = new ArrayList();
    // receivers whose rows are on screen
    public final HashSet tracker = new HashSet();
    /**
     * When false, onBindViewHolder skips network images and sets the fixed drawable instead.
     */
    public boolean active = true;
    /**
     * Told of each load's progress as (loading, failed, message), for example (true, false, null)
     * when a load starts.
     */
    public AdminChatViewCallback listener;
    // Paging state (AdminChatViewRunnable 5, AdminChatViewCallback): a first load was asked for / shows the spinner,
    // a load runs, another one is wanted after it; finished once the last page came in
    public boolean requested, showLoading, loading, pending, finished;

    public AdminChatAdapter(AdminChatViewActivity activity) {
        this.activity = activity;
    }

    public final void submitList(List list) {
        // The list is cleared and refilled rather than swapped, and notifyDataSetChanged then
        // redraws every row.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public final void updateList(ArrayList list) {
        submitList(list);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ChatViewHolder holder = new ChatViewHolder(ChatRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent));
        // One listener is set per holder and reads holder.receiverId when tapped. A rebound row
        // therefore opens its current chat without a new listener.
        holder.binding.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row not yet bound, or a screen that is closing, ignores the tap.
                if (holder.receiverId == null || activity.isFinishing()) return;
                activity.startActivity(new Intent(activity, AdminMessageActivity.class)
                        .putExtra("target_user_id", activity.targetUserId)
                        .putExtra("user_receiver", holder.receiverId));
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(ChatViewHolder holder, int position) {
        ChatsClass chat = (ChatsClass) items.get(position);
        holder.receiverId = chat.getUser_receiver();
        holder.binding.nameText.setText(chat.getUser_name());
        holder.binding.messageText.setText(chat.getUser_message());
        // The unread badge is always hidden in this admin view.
        holder.binding.unreadBadge.setVisibility(View.GONE);
        // The time is set only when the chat has a date. Otherwise the recycled row keeps whatever
        // time it last showed.
        if (chat.getUser_datesent() != null) {
            holder.binding.timeText.setReferenceTime(chat.getUser_datesent().toDate().getTime());
        }
        String image = chat.getUser_image();
        // A photo is loaded only for http URLs and while a request manager exists. Any other value
        // shows the fixed drawable so that a recycled row drops its old picture.
        if (active && activity.requestManager != null && image != null && image.startsWith("http")) {
            activity.requestManager.load(image).into(holder.binding.avatar);
        } else {
            holder.binding.avatar.setImageResource(2131231076);
        }
        // Records the receiver of every row that gets bound.
        if (holder.receiverId != null) tracker.add(holder.receiverId);
    }

    // Loads the chats through the screen's pager (app.chat.PostImageLoader) and shows them; the screen's refresh
    // listener hears how it went
    public final void load() {
        app.chat.PostImageLoader pager = activity.memoryCache;
        // Without a pager nothing is loaded and no flag changes.
        if (pager == null) return;
        loading = true;
        // The listener hears (true, false, null) before the fetch starts.
        if (listener != null) listener.handleLoadResult(true, false, null);
        // Results are moved to the main thread because the success and error handlers touch views
        // and adapter state.
        pager.fetchChats(false)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    app.chat.ChatResult page = (app.chat.ChatResult) result;
                    loading = false;
                    requested = false;
                    showLoading = false;
                    // finished becomes true once the pager reports no further page. A page with
                    // hasMore false gives finished true.
                    finished = !page.hasMore;
                    submitList(page.chats);
                    if (listener != null) listener.handleLoadResult(false, false, null);
                    // A load asked for while this one ran is started only now, so at most one
                    // fetch runs at a time.
                    if (pending) {
                        pending = false;
                        load();
                    }
                }, error -> {
                    // A failure clears loading and showLoading but keeps requested and pending.
                    // The error text goes to the listener as (false, true, message).
                    loading = false;
                    showLoading = false;
                    if (listener != null) listener.handleLoadResult(false, true, ((Throwable) error).getMessage());
                });
    }

    public final void requestLoad() {
        load();
    }
}
