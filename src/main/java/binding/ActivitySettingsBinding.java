/*
 * Groups the bindings of the "me" tab's rows so ActivityBinding can hold them as one field. The
 * row type is the ActivityCommentsBinding of package layouts, imported explicitly, not the
 * delete-screen binding of the same name in this package.
 */
package binding;

import layouts.ActivityCommentsBinding;

// The rows of the "me" tab (SettingsFragment), in layout order
public final class ActivitySettingsBinding {
    /**
     * One binding per row, thirteen in all, in the same order as the constructor parameters.
     */
    public final ActivityCommentsBinding matchesRow, favoritesRow, likesRow, visitorsRow, lovesRow, nopesRow, blocksRow,
            postsRow, searchRow, settingsRow, accountRow, privacyRow, footerRow;

    public ActivitySettingsBinding(ActivityCommentsBinding matchesRow, ActivityCommentsBinding favoritesRow,
                                   ActivityCommentsBinding likesRow, ActivityCommentsBinding visitorsRow,
                                   ActivityCommentsBinding lovesRow, ActivityCommentsBinding nopesRow,
                                   ActivityCommentsBinding blocksRow, ActivityCommentsBinding postsRow,
                                   ActivityCommentsBinding searchRow, ActivityCommentsBinding settingsRow,
                                   ActivityCommentsBinding accountRow, ActivityCommentsBinding privacyRow,
                                   ActivityCommentsBinding footerRow) {
        // Every parameter has the same type, so callers must pass the rows in layout order; the
        // compiler cannot catch two swapped rows.
        this.matchesRow = matchesRow; this.favoritesRow = favoritesRow; this.likesRow = likesRow;
        this.visitorsRow = visitorsRow; this.lovesRow = lovesRow; this.nopesRow = nopesRow; this.blocksRow = blocksRow;
        this.postsRow = postsRow; this.searchRow = searchRow; this.settingsRow = settingsRow;
        this.accountRow = accountRow; this.privacyRow = privacyRow; this.footerRow = footerRow;
    }
}
