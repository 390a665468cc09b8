package app.chat.messages;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Scroll listener of the message list: near the top loads older messages, near the bottom newer ones, and preloads
// the images ahead in the scroll direction (DispatchTask 2)
public final class ChatsLoadTask extends RecyclerView.OnScrollListener {
    public final MessageAdapter chat;
    public int direction;

    public ChatsLoadTask(MessageAdapter chat) {
        this.chat = chat;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy == 0 || !chat.loading.get()) return;
        direction = dy > 0 ? 1 : -1;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            if (dy < 0 && layoutManager.findFirstVisibleItemPosition() <= 3) {
                chat.loadMore(true);
            } else if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= chat.getItemCount() - 4) {
                chat.loadMore(false);
            }
        }
        recyclerView.post(new DispatchTask(2, this, recyclerView));
    }
}
