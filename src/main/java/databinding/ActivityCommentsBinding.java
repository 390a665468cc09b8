package databinding;

import android.view.View;

/**
 * View binding that R8 merged for three screens (ctor (root, four views, kind); fields Object-typed: callers cast):
 * 17 ReportActivity (activity_report: button, firstView = the reasons list, secondView = the description, toolbar),
 * 20 SupportActivity (activity_support: button, messageField, secondView = the options list, toolbar),
 * 18 StartActivity (activity_start: primaryButton, secondaryButton, secondLink, firstLink).
 */
public final class ActivityCommentsBinding {
    public final View root;
    public final int kind;
    public Object button;
    public Object firstView;
    public Object secondView;
    public Object messageField;
    public Object toolbar;
    public Object primaryButton;
    public Object secondaryButton;
    public Object secondLink;
    public Object firstLink;

    public ActivityCommentsBinding(View root, Object first, Object second, Object third, Object fourth, int kind) {
        this.root = root;
        this.kind = kind;
        switch (kind) {
            case 17:
                button = first;
                firstView = second;
                secondView = third;
                toolbar = fourth;
                break;
            case 20:
                button = first;
                messageField = second;
                secondView = third;
                toolbar = fourth;
                break;
            default:
                primaryButton = first;
                secondaryButton = second;
                secondLink = fourth; // termsOfService: StartClickListener 2 opens the terms
                firstLink = third; // privacyPolicy: StartClickListener 3 opens the privacy policy
        }
    }
}
