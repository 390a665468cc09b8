/*
 * Inflates the admin chat screen and finds each of its views once, typed, so the screen reaches
 * the toolbar, header texts, avatar, message list, input and buttons directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;

/** View binding of R.layout.activity_admin_message (AdminMessageActivity). */
public final class AdminMessageBinding {
    public final ConstraintLayout root;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final TextView subtitleText;
    public final Circle avatarImage;
    public final RelativeLayout messageListContainer;
    public final RecyclerView messageList;
    public final EditText messageInput;
    public final ImageButton sendButton;
    public final ImageButton attachButton;

    /**
     * Does the lookups itself: root is cast to ConstraintLayout, so any other view throws
     * ClassCastException, and an id missing under root leaves that field null.
     */
    public AdminMessageBinding(View root) {
        this.root = (ConstraintLayout) root;
        this.toolbar = root.findViewById(R.id.admin_message_toolbar);
        this.titleText = root.findViewById(R.id.admin_message_title);
        this.subtitleText = root.findViewById(R.id.admin_message_subtitle);
        this.avatarImage = root.findViewById(R.id.admin_message_avatar);
        this.messageListContainer = root.findViewById(R.id.admin_message_list_container);
        this.messageList = root.findViewById(R.id.admin_message_list);
        this.messageInput = root.findViewById(R.id.admin_message_input);
        this.sendButton = root.findViewById(R.id.admin_message_send);
        this.attachButton = root.findViewById(R.id.admin_message_attach);
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must attach root to the screen
     * itself.
     */
    public static AdminMessageBinding inflate(LayoutInflater inflater) {
        return new AdminMessageBinding(inflater.inflate(R.layout.activity_admin_message, null, false));
    }
}
