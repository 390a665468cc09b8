package app.chat.messages;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

// Long press on a message text: copies the text shown in the row to the clipboard
public final class CopyLongClickListener implements View.OnLongClickListener {
    public final MessageViewHolder holder;

    public CopyLongClickListener(MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        String text = holder.displayedText;
        if (text == null || holder.clipboardManager == null) return false;
        holder.clipboardManager.setPrimaryClip(ClipData.newPlainText("message", text));
        Toast.makeText(view.getContext(), com.chat.chinadating.R.string.chat_message_copied, Toast.LENGTH_SHORT).show();
        return true;
    }
}
