package com.chat.chinadating.Likes;

import K3.r_2;

import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

import util.FallbackMapper;

public final class EmptyListFallback implements p5.c_2 {

    public final LikesPageRepository repository;
    public final boolean onLongPress;

    public EmptyListFallback(LikesPageRepository repository, boolean onLongPress) {
        this.repository = repository;
        this.onLongPress = onLongPress;
    }

    @Override
    public Object apply(Object input) {
        final List cached = (List) input;
        final LikesPageRepository repo = this.repository;
        final boolean onLongPress = this.onLongPress;
        final boolean onClickLongPress = (cached != LikesPageRepository.EMPTY_LIST);
        if (onClickLongPress) return m5.h.a(cached);

        final r_2 cursor =
                (onLongPress) ? repo.lastCursor.get()
                        : repo.cacheManager.latestTimestamp;
        if (cursor == null) return m5.h.a(Collections.emptyList());

        // Server read for the cursor, mapped through LikesLoadTask.
        v5.b_2 serverRead = com.bumptech.glide.d_2.l(
                repo.cacheManager.buildQuery(null, cursor, null), Source.SERVER);
        v5.h mapped = new v5.h(serverRead, new LikesLoadTask(repo), 1);
        return new v5.h(mapped, new FallbackMapper(16), 2).d(A5.e_2.a);
    }
}
