/*
 * Shows VisitItem rows in a RecyclerView. Each visit id gets a stable long id, so rows keep their
 * identity when the list changes. Binding fills in the visit time, a display name taken from
 * cached user data or the visit itself, and an avatar loaded with Glide. It also attaches click
 * listeners. Views are inflated and checked one by one, and a missing view throws with its
 * resource name. Recycling cancels the Glide load and clears listeners.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.Timestamp;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import databinding.NopeItemViews;

import app.holder.TypedHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import storage.UserData;

import util.CacheUtils;

import visits.ReportedItemController;
import visits.VisitClickListener;
import visits.VisitItem;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class VisitorsAdapter extends RecyclerView.Adapter {

    /**
     * This is the list passed to the constructor and is used directly, so the caller's changes
     * show up on the next count or bind.
     */
    public final List        items;
    public final TypedHolder host;

    public VisitorsAdapter(ArrayList items, TypedHolder host) {
        this.items = items;
        this.host  = host;
        // Stable ids must be enabled before any observer is registered, which is why this happens
        // in the constructor.
        setHasStableIds(true);
    }

    @Override public final int getItemCount() { return items.size(); }

    /* ---------- Stable IDs ---------- */
    public final HashMap<String, Long> stableIds = new HashMap<>();
    /**
     * Ids are handed out in order of first request: "a" gets 0, "b" gets 1, and "a" again gets 0.
     * stableIds never removes entries.
     */
    public long nextId = 0L;

    @Override
    public final long getItemId(int position) {
        String uid = ((VisitItem) items.get(position)).id;
        Long cached = stableIds.get(uid);
        if (cached == null) {
            cached = nextId++;
            stableIds.put(uid, cached);
        }
        return cached;
    }

    /* ---------- Bind ---------- */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ReportedItemController vh = (ReportedItemController) holder;
        // Positions past the end of the list are skipped rather than throwing.
        if (pos >= items.size()) return;

        VisitItem visit = (VisitItem) items.get(pos);
        // Both flags are reset for the new item before its fields are bound.
        vh.recycled = false;
        vh.loaded = false;
        View root = vh.itemView;
        root.setVisibility(View.VISIBLE);
        root.setTag(visit.id);

        /* ---- Bind time ---- */
        boolean uncertain = vh.recycled;
        if (!uncertain) {
            NopeItemViews ib = vh.views;
            VisitorsClass vc = visit.visitor;
            Timestamp vt = vc.getVisit_on();
            if (vt != null) {
                try {
                    // The relative-time view takes milliseconds. Any failure converting or setting
                    // the time shows "N/A" instead.
                    ib.visitTime.setReferenceTime(vt.toDate().getTime());
                } catch (Exception fb) {
                    ib.visitTime.setText("N/A");
                }
            } else {
                ib.visitTime.setText("N/A");
            }
        }

        /* ---- Bind name ---- */
        VisitorsActivity act =
                (VisitorsActivity) vh.host.target;
        // The name is chosen in order: cached user data, then the visit's visit_nm, then a string
        // resource.
        UserData user =
                act.repository.cache.loadUserData(visit.id);
        String name = user != null ? user.name : null;
        if (TextUtils.isEmpty(name)) name = visit.visitor.getVisit_nm();
        if (TextUtils.isEmpty(name)) name = vh.context.getString(2131887043);

        NopeItemViews ib = vh.views;
        ib.nameText.setText(name);

        /* ---- Bind image ---- */
        String imgRef = visit.visitor.getVisit_im();
        Circle circle = ib.avatar;

        if (circle != null) {
            VisitorsActivity ctx =
                    (VisitorsActivity) vh.host.target;
            // The avatar is updated only while the activity is active.
            if (ctx.isActive()) {
                if (!TextUtils.isEmpty(imgRef)) {
                    String url = imgRef;
                    // A value not starting with "http" is looked up through loadUserData, and that
                    // user's thumb is used as the URL.
                    if (!imgRef.startsWith("http")) {
                        VisitorsCacheManager cache =
                                ctx.repository.cache;
                        UserData u =
                                cache.loadUserData(imgRef);
                        url = u != null ? u.thumb : null;
                    }
                    if (url != null && url.startsWith("http")) {
                        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ctx.glideManager
                                .load(url)
                                .apply(VisitorsActivity.REQUEST_OPTIONS)
                                .placeholder(2131231076))
                                .error(2131231076))
                                .into(circle);
                    } else {
                        // With no usable URL, the placeholder drawable is shown.
                        circle.setImageResource(2131231076);
                    }
                } else {
                    circle.setImageResource(2131231076);
                }
            }
        }

        /* ---- Bind actions ---- */
        String uid = visit.id;
        // Both listeners carry the same uid and differ only in mode: 0 for the row and 1 for the
        // action text.
        ib.container.setOnClickListener(new VisitClickListener(vh, uid, 0));
        ib.actionText.setOnClickListener(new VisitClickListener(vh, uid, 1));
    }

    /* ---------- Inflate ---------- */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView can attach the view itself.
        View raw = CacheUtils.inflate(parent, 2131493099, parent, false);

        // id is updated before each lookup, so the exception names the first view that is missing.
        int id = 2131296762;
        Circle civ = (Circle) ViewBindings.findChildViewById(raw, id);
        if (civ != null) {
            LinearLayout root = (LinearLayout) raw;
            id = 2131297366;
            TextView tvName = (TextView) ViewBindings.findChildViewById(raw, id);
            if (tvName != null) {
                id = 2131297491;
                RelativeTime tsTv = (RelativeTime) ViewBindings.findChildViewById(raw, id);
                if (tsTv != null) {
                    id = 2131297492;
                    TextView actTv = (TextView) ViewBindings.findChildViewById(raw, id);
                    if (actTv != null) {
                        // The root LinearLayout is passed twice, as the root and as the clickable
                        // container.
                        NopeItemViews ib = new NopeItemViews(
                                root, civ, root, tvName, tsTv, actTv);

                        TypedHolder th = this.host;
                        return new ReportedItemController(ib, th);
                    }
                }
            }
        }
        throw new NullPointerException(
                "Missing required view with ID: "
              + raw.getResources().getResourceName(id));
    }

    /* ---------- Recycle ---------- */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ReportedItemController vh = (ReportedItemController) holder;
        NopeItemViews ib = vh.views;
        // Cleanup runs only once per binding; the next bind resets recycled to false.
        if (!vh.recycled) {
            vh.recycled = true;
            vh.loaded = false;
            try {
                TypedHolder th = vh.host;
                Circle circle = ib.avatar;
                if (circle != null) {
                    VisitorsActivity ctx =
                            (VisitorsActivity) th.target;
                    com.bumptech.glide.RequestManager mgr =
                            ctx.glideManager;
                    // Clearing the request cancels any load still pending for this view, so a late
                    // image does not land on a reused row.
                    if (mgr != null) mgr.clear(
                            circle);
                }
                circle.setImageDrawable(null);
                circle.setTag(null);
                // Listeners are removed so the recycled holder keeps no callback for its previous
                // uid.
                ib.container.setOnClickListener(null);
                ib.actionText.setOnClickListener(null);
            } catch (Exception ignored) {}
        }
    }
}
