package com.chat.chinadating.Visitors;

import K3.r_2;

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

import model.UserData;

import util.CacheUtils;

import visits.ReportedItemController;
import visits.VisitClickListener;
import visits.VisitItem;

import w0.G_2;
import w0.e0_2;

public final class VisitorsAdapter extends G_2 {

    public final List        items;
    public final TypedHolder host;

    public VisitorsAdapter(ArrayList items, TypedHolder host) {
        this.items = items;
        this.host  = host;
        n();
    }

    @Override public final int a() { return items.size(); }

    /* ---------- Stable IDs ---------- */
    public final HashMap<String, Long> stableIds = new HashMap<>();
    public long nextId = 0L;

    @Override
    public final long b(int position) {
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
    public final void g(e0_2 holder, int pos) {
        ReportedItemController vh = (ReportedItemController) holder;
        if (pos >= items.size()) return;

        VisitItem visit = (VisitItem) items.get(pos);
        vh.recycled = false;
        vh.loaded = false;
        View root = vh.a;
        root.setVisibility(View.VISIBLE);
        root.setTag(visit.id);

        /* ---- Bind time ---- */
        boolean uncertain = vh.recycled;
        if (!uncertain) {
            NopeItemViews ib = vh.views;
            VisitorsClass vc = visit.visitor;
            r_2 vt = vc.getVisit_on();
            if (vt != null) {
                try {
                    ib.visitTime.setReferenceTime(vt.c().getTime());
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
            if (ctx.isActive()) {
                if (!TextUtils.isEmpty(imgRef)) {
                    String url = imgRef;
                    if (!imgRef.startsWith("http")) {
                        VisitorsCacheManager cache =
                                ctx.repository.cache;
                        UserData u =
                                cache.loadUserData(imgRef);
                        url = u != null ? u.imageUrl : null;
                    }
                    if (url != null && url.startsWith("http")) {
                        ((com.bumptech.glide.j_2) ((com.bumptech.glide.j_2) ctx.glideManager
                                .q(url)
                                .a(VisitorsActivity.REQUEST_OPTIONS)
                                .n(2131231076))
                                .g(2131231076))
                                .F(circle);
                    } else {
                        circle.setImageResource(2131231076);
                    }
                } else {
                    circle.setImageResource(2131231076);
                }
            }
        }

        /* ---- Bind actions ---- */
        String uid = visit.id;
        ib.container.setOnClickListener(new VisitClickListener(vh, uid, 0));
        ib.actionText.setOnClickListener(new VisitClickListener(vh, uid, 1));
    }

    /* ---------- Inflate ---------- */
    @Override
    public final e0_2 i(ViewGroup parent) {
        View raw = CacheUtils.inflate(parent, 2131493099, parent, false);

        int id = 2131296762;
        Circle civ = (Circle) y3.b_2.o(raw, id);
        if (civ != null) {
            LinearLayout root = (LinearLayout) raw;
            id = 2131297366;
            TextView tvName = (TextView) y3.b_2.o(raw, id);
            if (tvName != null) {
                id = 2131297491;
                RelativeTime tsTv = (RelativeTime) y3.b_2.o(raw, id);
                if (tsTv != null) {
                    id = 2131297492;
                    TextView actTv = (TextView) y3.b_2.o(raw, id);
                    if (actTv != null) {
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
    public final void m(e0_2 holder) {
        ReportedItemController vh = (ReportedItemController) holder;
        NopeItemViews ib = vh.views;
        if (!vh.recycled) {
            vh.recycled = true;
            vh.loaded = false;
            try {
                TypedHolder th = vh.host;
                Circle circle = ib.avatar;
                if (circle != null) {
                    VisitorsActivity ctx =
                            (VisitorsActivity) th.target;
                    com.bumptech.glide.m_2 mgr =
                            ctx.glideManager;
                    if (mgr != null) mgr.n(
                            new com.bumptech.glide.k_2(circle));
                }
                circle.setImageDrawable(null);
                circle.setTag(null);
                ib.container.setOnClickListener(null);
                ib.actionText.setOnClickListener(null);
            } catch (Exception ignored) {}
        }
    }
}
