package cardevents;

// Stand-in for the card stack library's listener (not served by the registry).
public interface CardEventListener {
    // A card left the stack in the given direction (1 right, 2 left, 3 up)
    void onCardSwiped(int direction);

    // The card at the given adapter position is now on top
    void onCardPageSelected(int position);
}
