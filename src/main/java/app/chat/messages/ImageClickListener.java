package app.chat.messages;

// Opens a chat image full screen (ThumbnailPreloader.clickListener; ImageCallbackHandler of MessageActivity)
public interface ImageClickListener {
    void openFullImage(String imageUrl);
}
