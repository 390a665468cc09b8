package app.matches.tasks;

// Match steps of the swipe screen: tag 0 and 1 check whether the liked user likes me back (1 = retry), 2 retries creating the match
public final class CommentComparator implements Runnable {
    public final ChatController owner;
    public final String first, second, third;
    public final int tag;

    public CommentComparator(ChatController owner, String first, String second, String third, int tag) {
        this.owner = owner; this.first = first; this.second = second; this.third = third; this.tag = tag;
    }

    @Override
    public final void run() {
        if (!owner.isViewAlive()) return;
        if (tag == 2) owner.fetchUserDetails(first, second, third);
        else owner.notifyUser(first, second, third);
    }
}
