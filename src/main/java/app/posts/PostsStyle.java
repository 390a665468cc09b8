/*
 * Reads the posts screen's strings, colors and drawables once from the given context and keeps
 * them, with the current user's id and the context, in final fields so holders and click handlers
 * share one instance.
 */
package app.posts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.chat.chinadating.R;

public final class PostsStyle {
    public final Context context;
    /**
     * Compared with a post's author when the options menu opens to choose between delete and
     * report; null makes every post look foreign.
     */
    public final String currentUser;
    public final String title;
    public final String loadingText;
    public final String errorText;
    public final String replyText;
    public final String reportText;
    public final String shareText;
    public final String copyText;
    public final int textColor;
    public final int accentColor;
    public final Drawable icon;
    public final Drawable banner;
    /**
     * The context must stay usable while this object lives, since click handlers start activities
     * and build menus with it.
     */
    public PostsStyle(Context ctx, String currentUserId) {
        this.context     = ctx;
        this.currentUser = currentUserId;
        Resources res    = ctx.getResources();
        this.title       = res.getString(R.string.c_title) ;
        this.loadingText = res.getString(R.string.b_loading);
        this.errorText   = res.getString(R.string.b_error)  ;
        this.replyText    = res.getString(R.string.b_reply);
        this.reportText   = res.getString(R.string.b_report);
        this.shareText   = res.getString(R.string.b_share);
        this.copyText    = res.getString(R.string.b_copy) ;
        this.textColor  = androidx.core.content.ContextCompat.getColor(ctx, R.color.text_primary);
        this.accentColor = androidx.core.content.ContextCompat.getColor(ctx, R.color.c_button) ;
        this.icon   = androidx.core.content.ContextCompat.getDrawable(ctx, R.drawable.b_icon);
        this.banner = androidx.core.content.ContextCompat.getDrawable(ctx, R.drawable.b_banner);
    }
}
