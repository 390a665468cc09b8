package callbacks;

/** R8-merged adapter back-reference (Object activity, int kind): 1 ReportedCommentsActivity, 2 SupportActivity (ReportAdapter rows). */
public final class CommentsActivityHolder {
    public final Object activity;
    public final int kind;

    public CommentsActivityHolder(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
