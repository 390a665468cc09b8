package com.chat.chinadating.Posts;

import app.listeners.DispatchTask;
import app.tasks.ActionRunnable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import dates.Timestamp;

import scheduling.ScheduledTask;

import sources.BlockSource;

import paging.PostsPage;

import functions.Consumer;
import functions.Mapper;

import operators.ChatSource;
import operators.DeferOp;

public final class PageResultHandler implements Mapper, Consumer {

    public final int kind;
    public final UserPostsRepository repository;
    public final int page;

    public PageResultHandler(UserPostsRepository repository, int page, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.page = page;
    }

    @Override
    public void accept(Object o) {
        Throwable throwable = (Throwable) o;
        repository.cache.cancelTask(page);
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 0:
                PostsPage result;
                QuerySnapshot snapshot = (QuerySnapshot) o;
                UserPostsRepository repo = repository;
                int pageIndex = page;
                List<DocumentSnapshot> docs = snapshot.getDocuments();
                if (docs.isEmpty()) {
                    repo.cache.cancelTask(pageIndex);
                    result = UserPostsRepository.EMPTY_PAGE;
                } else {
                    DocumentSnapshot last = docs.get(docs.size() - 1);
                    Object cursor = last.get("post_date");
                    if (cursor != null) {
                        repo.pageCursors.put(pageIndex, cursor);
                        // Clave persistible del cursor: "segundos:nanos", "l:<long>" o "s:<texto>".
                        String key = null;
                        if (cursor instanceof Timestamp) {
                            Timestamp ts = (Timestamp) cursor;
                            key = ts.seconds + ":" + ts.nanos;
                        } else if (cursor instanceof Long) {
                            long ms = (Long) cursor;
                            key = "l:" + ms;
                        } else if (cursor instanceof String) {
                            key = "s:" + (String) cursor;
                        }
                        if (key != null) {
                            repo.pendingCursors.put(pageIndex, key);
                            if (repo.dirty.compareAndSet(false, true)) {
                                repo.cache.executor.execute(new ActionRunnable(repo, 15));
                            }
                        }
                    }
                    List<BasePost> list = repo.cache.fromSnapshots(docs);
                    boolean hasMore = docs.size() == 30;
                    UserPostsCacheManager cm = repo.cache;
                    cm.readLock.lock();
                    int length;
                    try {
                        length = cm.posts.size();
                    } finally {
                        cm.readLock.unlock();
                    }
                    cm.postCount.set(Math.max(cm.postCount.get(), length));
                    if (!hasMore) {
                        cm.exhausted.set(true);
                    }
                    repo.cache.cancelTask(pageIndex);
                    result = new PostsPage(list, hasMore);
                }
                return result;
            default:
                BlockSource source;
                PostsPage fetched = (PostsPage) o;
                UserPostsRepository repo2 = repository;
                if (!fetched.items.isEmpty()) {
                    source = BlockSource.just(fetched);
                } else {
                    int blockIndex = page / 30;
                    UserPostsCacheManager cm2 = repo2.cache;
                    ScheduledTask newBlock = new ScheduledTask();
                    ScheduledTask scheduledTask = cm2.pendingTasks.putIfAbsent(blockIndex, newBlock);
                    if (scheduledTask != null) {
                        UserPostsRepository finalRepository2 = repo2;
                        int finalPage2 = page;
                        source = new ChatSource(new DeferOp(new DispatchTask(finalPage2, 15, finalRepository2), 0), scheduledTask, 0);
                    } else {
                        Object after = null;
                        if (blockIndex > 0) {
                            after = repo2.pageCursors.get(blockIndex - 1);
                            if (after == null) {
                                cm2.cancelTask(blockIndex);
                                return BlockSource.just(UserPostsRepository.EMPTY_PAGE);
                            }
                        }
                        Object finalAfter2 = after;
                        source = repo2.fetchPage(blockIndex, finalAfter2);
                    }
                }
                return source;
        }
    }
}
