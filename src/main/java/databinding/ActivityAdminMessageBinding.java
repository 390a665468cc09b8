package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.chat.chinadating.R;

/**
 * View binding that R8 merged for two screens (fields Object-typed: callers cast).
 * MessageActivity (inflate, R.layout.activity_message): root, toolbar, profileImage, nameText, statusText, messageList,
 * inputLayout, messageText, and its two buttons as MessageActivity wires them: sendButton opens the image picker
 * (MessageClickListener 1, the attach icon), attachButton sends the typed text (MessageClickListener 2, the send icon).
 * ProfileEditActivity (no-arg, filled field by field): root, progressOverlay, progressBar, progressText, company,
 * jobTitle, looking, marital, seeking, toolbar.
 */
public final class ActivityAdminMessageBinding {
    public Object root;
    public Object toolbar;
    public Object profileImage;
    public Object nameText;
    public Object statusText;
    public Object messageList;
    public Object inputLayout;
    public Object messageText;
    public Object sendButton;
    public Object attachButton;
    public Object progressOverlay;
    public Object progressBar;
    public Object progressText;
    public Object company;
    public Object jobTitle;
    public Object looking;
    public Object marital;
    public Object seeking;

    public static ActivityAdminMessageBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_message, null, false);
        ActivityAdminMessageBinding binding = new ActivityAdminMessageBinding();
        binding.root = view;
        binding.toolbar = view.findViewById(R.id.message_toolbar);
        binding.profileImage = view.findViewById(R.id.message_profile_image);
        binding.nameText = view.findViewById(R.id.message_name);
        binding.statusText = view.findViewById(R.id.message_status);
        binding.messageList = view.findViewById(R.id.message_list);
        binding.inputLayout = view.findViewById(R.id.message_input_layout);
        binding.messageText = view.findViewById(R.id.message_text);
        binding.sendButton = view.findViewById(R.id.message_attach_button);
        binding.attachButton = view.findViewById(R.id.message_send_button);
        return binding;
    }
}
