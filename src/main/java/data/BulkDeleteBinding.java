/*
 * Inflates the bulk-delete layout and keeps a typed reference to each view the screen uses, so
 * later code reads fields instead of searching the view tree. Each of the eight data categories
 * has a row and a status text, held as a pair, next to the delete and cancel buttons.
 */
package data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.chat.chinadating.R;

/** View binding of R.layout.activity_bulk_delete (BulkDeleteActivity): one row and one status text per data category. */
public final class BulkDeleteBinding {

    /**
     * Top view of the inflated layout; inflate casts it to LinearLayout, so a layout whose root is
     * any other type throws ClassCastException.
     */
    public final LinearLayout root;
    public final Toolbar toolbar;
    /**
     * Each category row is followed by the TextView that shows that category's status, in the same
     * order as the constructor parameters.
     */
    public final LinearLayout matchesRow;
    public final TextView statusMatches;
    public final LinearLayout favoritesRow;
    public final TextView statusFavorites;
    public final LinearLayout likesRow;
    public final TextView statusLikes;
    public final LinearLayout visitsRow;
    public final TextView statusVisits;
    public final LinearLayout blockedRow;
    public final TextView statusBlocked;
    public final LinearLayout lovesRow;
    public final TextView statusLoves;
    public final LinearLayout nopesRow;
    public final TextView statusNopes;
    public final LinearLayout chatsRow;
    public final TextView statusChats;
    public final Button deleteButton;
    public final Button cancelButton;

    /**
     * Stores each view as given, with no checks, so a null argument stays null in its field.
     */
    public BulkDeleteBinding(LinearLayout root, Toolbar toolbar, LinearLayout matchesRow, TextView statusMatches, LinearLayout favoritesRow, TextView statusFavorites, LinearLayout likesRow, TextView statusLikes, LinearLayout visitsRow, TextView statusVisits, LinearLayout blockedRow, TextView statusBlocked, LinearLayout lovesRow, TextView statusLoves, LinearLayout nopesRow, TextView statusNopes, LinearLayout chatsRow, TextView statusChats, Button deleteButton, Button cancelButton) {
        this.root = root;
        this.toolbar = toolbar;
        this.matchesRow = matchesRow;
        this.statusMatches = statusMatches;
        this.favoritesRow = favoritesRow;
        this.statusFavorites = statusFavorites;
        this.likesRow = likesRow;
        this.statusLikes = statusLikes;
        this.visitsRow = visitsRow;
        this.statusVisits = statusVisits;
        this.blockedRow = blockedRow;
        this.statusBlocked = statusBlocked;
        this.lovesRow = lovesRow;
        this.statusLoves = statusLoves;
        this.nopesRow = nopesRow;
        this.statusNopes = statusNopes;
        this.chatsRow = chatsRow;
        this.statusChats = statusChats;
        this.deleteButton = deleteButton;
        this.cancelButton = cancelButton;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must put the returned root on
     * screen itself.
     */
    public static BulkDeleteBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_bulk_delete, null, false);
        // findViewById returns null for an id absent from the layout, and that null goes straight
        // into the matching field; rows and status texts share types, so a swapped argument here
        // would still compile.
        return new BulkDeleteBinding((LinearLayout) view, view.findViewById(R.id.toolbar),
                view.findViewById(R.id.matchesRow), view.findViewById(R.id.statusMatches),
                view.findViewById(R.id.favoritesRow), view.findViewById(R.id.statusFavorites),
                view.findViewById(R.id.likesRow), view.findViewById(R.id.statusLikes),
                view.findViewById(R.id.visitsRow), view.findViewById(R.id.statusVisits),
                view.findViewById(R.id.blockedRow), view.findViewById(R.id.statusBlocked),
                view.findViewById(R.id.lovesRow), view.findViewById(R.id.statusLoves),
                view.findViewById(R.id.nopesRow), view.findViewById(R.id.statusNopes),
                view.findViewById(R.id.chatsRow), view.findViewById(R.id.statusChats),
                view.findViewById(R.id.deleteButton), view.findViewById(R.id.cancelButton));
    }

    /**
     * Returns the LinearLayout that inflate created, the view whose descendants every other field
     * points to.
     */
    public LinearLayout getRoot() {
        return root;
    }
}
