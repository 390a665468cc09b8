package com.chat.chinadating.Posts;

import app.listeners.DispatchTask;
import app.tasks.ActionRunnable;

import subjects.ScheduledTask;
import pages.PostsPage;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import timestamps.Timestamp;

import reactive.BlockSource;
import functions.InterruptibleTask;
import functions.SnapshotConsumer;
import sources.ChatSource;
import sources.ChatSourceFn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommentPageMapper implements InterruptibleTask, SnapshotConsumer {
    public final CommentsRepository repository;
    public final int pageIndex;
    public final int argumentType;

    public CommentPageMapper(CommentsRepository repository, int pageIndex, int argumentType) {
        this.argumentType = argumentType;
        this.repository = repository;
        this.pageIndex = pageIndex;
    }

    @Override
    public void accept(Object throwable) {
        Throwable t = (Throwable) throwable;
        repository.cache.cancelTask(pageIndex);
    }

    @Override
    public Object apply(Object data) {
        switch (argumentType) {
            case 0: {
                QuerySnapshot snapshot = (QuerySnapshot) data;
                List<DocumentSnapshot> documents = snapshot.getDocuments();
                CommentsCacheManager cache = repository.cache;

                if (documents.isEmpty()) {
                    cache.cancelTask(pageIndex);
                    return CommentsRepository.EMPTY_PAGE;
                }

                DocumentSnapshot lastDoc = documents.get(documents.size() - 1);
                Object cursor = lastDoc.get("comment_date");

                String serializedCursor = null;
                if (cursor != null) {
                    repository.cursors.put(pageIndex, cursor);

                    if (cursor instanceof Timestamp) {
                        Timestamp ts = (Timestamp) cursor;
                        serializedCursor = "" + ts.nanos + ":" + ts.seconds;
                    } else if (cursor instanceof Long) {
                        serializedCursor = "l:" + ((Long) cursor).toString();
                    } else if (cursor instanceof String) {
                        serializedCursor = "s:" + ((String) cursor);
                    }

                    if (serializedCursor != null) {
                        repository.cursorKeys.put(pageIndex, serializedCursor);
                        if (repository.persistScheduled.compareAndSet(false, true)) {
                            cache.executor.execute(new ActionRunnable(repository, 13));
                        }
                    }
                }

                ArrayList items = cache.fromSnapshots(documents);
                boolean hasMore = documents.size() == 30;

                int docCount = documents.size();
                AtomicInteger commentCountAi = cache.commentCount;
                int currentCount = commentCountAi.get();
                int newCount = Math.max(currentCount, docCount);
                commentCountAi.set(newCount);

                if (!hasMore) {
                    cache.exhausted.set(true);
                }

                cache.cancelTask(pageIndex);

                int size = documents.size();

                return new PostsPage(items, hasMore);
            }
            default: {
                PostsPage result = (PostsPage) data;
                BlockSource page;
                if (!result.items.isEmpty()) {
                    page = BlockSource.of(result);
                } else {
                    int slot = pageIndex / 30;
                    CommentsCacheManager cache = repository.cache;
                    ScheduledTask newTask = new ScheduledTask();
                    ScheduledTask existingTask = (ScheduledTask) cache.pendingPages.putIfAbsent(slot, newTask);

                    if (existingTask != null) {
                        // Another load of this page is running; wait for it
                        DispatchTask dispatch = new DispatchTask(pageIndex, 14, repository);
                        ChatSourceFn taskSource = new ChatSourceFn(dispatch, 0);
                        page = new ChatSource(taskSource, existingTask, 0);
                    } else {
                        Object cursor;
                        if (slot > 0) {
                            cursor = repository.cursors.get(slot - 1);
                            if (cursor == null) {
                                cache.cancelTask(slot);
                                return BlockSource.of(CommentsRepository.EMPTY_PAGE);
                            }
                        } else {
                            cursor = null;
                        }
                        page = repository.fetchPage(slot, cursor);
                    }
                }
                return page;
            }
        }
    }
}
