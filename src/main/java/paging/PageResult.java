package paging;

import java.util.List;

// One page of a paged list, and whether more pages follow
public final class PageResult<T> {
    public final List<T> items;
    public final boolean hasMore;

    public PageResult(List<T> items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }
}
