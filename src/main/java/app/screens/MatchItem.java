/*
 * Immutable record of a name, a MatchesClass and a Timestamp, all fixed at construction.
 */
package app.screens;

import com.google.firebase.Timestamp;

import com.chat.chinadating.Matches.MatchesClass;

public final class MatchItem {
    public final String name;
    public final MatchesClass matchClass;
    public final Timestamp pageSource;

    public MatchItem(String name, MatchesClass matchClass, Timestamp pageSource) {
        this.name = name;
        this.matchClass = matchClass;
        this.pageSource = pageSource;
    }
}
