/*
 * Rx consumer for one favorites load: kind 0 receives the loaded list, and any other kind receives
 * an error. A list is added to the activity first. Then, in both cases, a refresh calls
 * finishRefreshing and a non-refresh load goes on with loadNextPage, so a failed first load still
 * moves on to paging.
 */
package app.favorites;

import com.chat.chinadating.Favorite.FavoritesActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class FavoritesLoadConsumer implements Consumer {

    public final int kind;
    public final FavoritesActivity activity;
    public final boolean isRefresh;

    @Override
    public final void accept(Object obj) {
        boolean z = this.isRefresh;
        FavoritesActivity favoritesActivity = this.activity;
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                int i = FavoritesActivity.HIGHLIGHT_START_COLOR;
                favoritesActivity.addFavorites(list, true, z);
                if (!z) {
                    favoritesActivity.loadNextPage();
                } else {
                    favoritesActivity.finishRefreshing();
                }
                break;
            default:
                Throwable th = (Throwable) obj;
                int i2 = FavoritesActivity.HIGHLIGHT_START_COLOR;
                // The Throwable itself is ignored; only the refresh flag decides what happens
                // after a failure.
                if (!z) {
                    favoritesActivity.loadNextPage();
                } else {
                    favoritesActivity.finishRefreshing();
                }
                break;
        }
    }

    public FavoritesLoadConsumer(FavoritesActivity favoritesActivity, boolean z, int i) {
        this.kind = i;
        this.activity = favoritesActivity;
        this.isRefresh = z;
    }
}
