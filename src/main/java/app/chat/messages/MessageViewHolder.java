/*
 * Holds one chat row and shows either its sent or its received half. bind picks the side from the
 * sender, then compares each new value with the one it last set and touches a view only when that
 * value changed, so rebinding the same message does almost no work. Image rows go through
 * loadImage, which starts a ThumbnailPreloader load only for a new URL and applies a cached aspect
 * ratio once. A long press on either text view copies displayedText.
 */
package app.chat.messages;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.DialogButtonClick;

import com.chat.chinadating.Message.MessageClass;
import com.chat.chinadating.R;


import java.util.Objects;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for the message list. Shows either the sent or the received branch of
 * the row, and keeps the last bound text, subtext and image URL so that views are only
 * updated when their content changes.
 */

public final class MessageViewHolder extends RecyclerView.ViewHolder {

    public final ActivityAdminMessageBinding binding;

    /** System ClipboardManager used by the long-press listener. */
    public final ClipboardManager clipboardManager;

    /**
     * Stays false until the first bind; together with sentByMe it decides when the cached state
     * must be reset.
     */
    public boolean bound = false;
    public boolean sentByMe;
    public boolean hasImage;
    public boolean seenFlag;
    public String lastImageUrl = null;
    /**
     * -1 means no aspect ratio has been applied for lastImageUrl yet.
     */
    public float lastImageAspect = -1f;
    public String lastText = null;
    public String lastSubtext = null;
    /**
     * The text the long-press listener copies; null while an image is shown.
     */
    public String displayedText = null;

    public MessageViewHolder(ActivityAdminMessageBinding binding) {
        super((FrameLayout) binding.root);
        this.binding = binding;
        this.clipboardManager = (ClipboardManager)
                ((FrameLayout) binding.root).getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // One shared long-click listener for both text views; it copies displayedText.
        CopyLongClickListener l = new CopyLongClickListener(this);
        ((TextView) binding.messageText).setOnLongClickListener(l);
        ((TextView) binding.receivedText).setOnLongClickListener(l);
    }

    public void bind(MessageClass msg, String me, ThumbnailPreloader preloader, String subtext) {
        // Example: me u1, sender u1, image an empty string: mine is true, newHasImage is false
        // because TextUtils treats an empty string as no image, and newText is the message body.
        boolean mine = me.equals(msg.getChatSender());
        String image = msg.getChatImage();
        boolean newHasImage = !TextUtils.isEmpty(image);
        // Seen is tracked only for own messages and only for the exact value yes.
        boolean newSeen = mine && "yes".equals(msg.getChatSeenChat());
        String newText = newHasImage ? null : msg.getChatMessage();
        ActivityAdminMessageBinding binding = this.binding;
        // A first bind, or a switch between sent and received, resets every cached value, because
        // a recycled row may have shown the other side.
        if (!bound || sentByMe != mine) {
            bound = true;
            sentByMe = mine;
            // Start from the opposite state so the checks below apply visibility and icon.
            hasImage = !newHasImage;
            seenFlag = !newSeen;
            // Clearing the last values makes the checks below set the text, subtext and image
            // again.
            lastText = null;
            lastSubtext = null;
            lastImageUrl = null;
            lastImageAspect = -1f;
            ((LinearLayout) binding.receivedLayout).setVisibility(mine ? View.GONE : View.VISIBLE);
            ((LinearLayout) binding.sentLayout).setVisibility(mine ? View.VISIBLE : View.GONE);
        }
        if (mine) {
            if (hasImage != newHasImage) {
                hasImage = newHasImage;
                ((TextView) binding.messageText).setVisibility(newHasImage ? View.GONE : View.VISIBLE);
                ((ImageView) binding.sentImage).setVisibility(newHasImage ? View.VISIBLE : View.GONE);
            }
            // Image rows clear displayedText, so a long press has nothing to copy. Text is set
            // only when it differs from the last one; the identity check is a fast path before
            // equals.
            if (newHasImage) {
                displayedText = null;
                loadImage((ImageView) binding.sentImage, image, preloader);
            } else if (lastText != newText && !Objects.equals(lastText, newText)) {
                lastText = newText;
                displayedText = newText;
                ((TextView) binding.messageText).setText(newText);
            }
            // Only sent messages carry a seen or delivered icon.
            if (seenFlag != newSeen) {
                seenFlag = newSeen;
                ((ImageView) binding.seenIcon).setImageResource(newSeen ? R.drawable.seen : R.drawable.delivered);
            }
            if (lastSubtext != subtext && !Objects.equals(lastSubtext, subtext)) {
                lastSubtext = subtext;
                ((TextView) binding.sentTime).setText(subtext);
            }
        } else {
            // The received side mirrors the sent side but has no seen icon.
            if (hasImage != newHasImage) {
                hasImage = newHasImage;
                ((TextView) binding.receivedText).setVisibility(newHasImage ? View.GONE : View.VISIBLE);
                ((ImageView) binding.receivedImage).setVisibility(newHasImage ? View.VISIBLE : View.GONE);
            }
            if (newHasImage) {
                displayedText = null;
                loadImage((ImageView) binding.receivedImage, image, preloader);
            } else if (lastText != newText && !Objects.equals(lastText, newText)) {
                lastText = newText;
                displayedText = newText;
                ((TextView) binding.receivedText).setText(newText);
            }
            if (lastSubtext != subtext && !Objects.equals(lastSubtext, subtext)) {
                lastSubtext = subtext;
                ((TextView) binding.receivedTime).setText(subtext);
            }
        }
    }


    /**
     * Loads the image when the URL changed and applies a known aspect ratio once.
     */
    public void loadImage(ImageView imageView, String imageUrl,
                          ThumbnailPreloader preloader) {
        // A new URL resets the aspect and starts a load, passing this holder to the preloader. The
        // click listener is set only when there is a URL and the preloader has a click listener;
        // otherwise it is removed, so a recycled row keeps no old handler.
        if (lastImageUrl != imageUrl && !Objects.equals(lastImageUrl, imageUrl)) {
            lastImageUrl = imageUrl;
            lastImageAspect = -1f;
            preloader.load(imageView, imageUrl, this, 0);
            if (imageUrl != null && preloader.clickListener != null) {
                imageView.setOnClickListener(new DialogButtonClick(8, preloader, imageUrl));
            } else {
                imageView.setOnClickListener(null);
            }
        }
        // While no aspect has been applied, each bind checks the cache again, so a ratio that
        // arrives after the load is applied on a later bind.
        if (lastImageAspect == -1f) {
            Float cached = imageUrl != null ? (Float) preloader.aspectRatios.get(imageUrl) : null;
            if (cached != null) {
                lastImageAspect = cached;
                preloader.applyAspectRatio(imageView, cached);
            }
        }
    }
}
